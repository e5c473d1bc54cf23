package org.melrevia.data.access.mybatis;

/**
 * @package org.melrevia.data.access.mybatis
 * @file Pageable.java
 * @desc 分页查询参数: 每页行数与当前页(从 1 开始), page 语句读取 firstLine 与 linePerPage;
 *       总页数与总行数由 RepositoryTemplate.selectPage 写入
 */
public class Pageable {

    private int linePerPage;

    private int currentPage;

    private int totalPage;

    private int totalLine;

    public Pageable(int linePerPage, int currentPage) {
        this.linePerPage = linePerPage;
        this.currentPage = currentPage;
    }

    public int getLinePerPage() {
        return linePerPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The first row of the current page: page 3 of 10 lines starts at row 20.
     */
    public int getFirstLine() {
        return (currentPage - 1) * linePerPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalLine() {
        return totalLine;
    }

    public void setTotalLine(int totalLine) {
        this.totalLine = totalLine;
    }
}
