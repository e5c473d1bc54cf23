-- Deletes KEYS[1] only while its value is ARGV[1]: 1 when deleted, else 0
if redis.call('get', KEYS[1]) == ARGV[1] then
    return redis.call('del', KEYS[1])
end
return 0
