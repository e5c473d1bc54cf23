package org.melrevia.data.access.mybatis;

/**
 * @package org.melrevia.data.access.mybatis
 * @file Limit.java
 * @desc limit 查询参数: 起始行与行数, limit 语句以 bean 属性读取
 */
public class Limit {

    /** 起始行, 从 0 开始 */
    private int offset;

    /** 行数 */
    private int rows;

    public Limit(int offset, int rows) {
        this.offset = offset;
        this.rows = rows;
    }

    public int getOffset() {
        return offset;
    }

    public int getRows() {
        return rows;
    }
}
