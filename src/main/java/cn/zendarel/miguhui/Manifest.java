/*
 * Holds one custom permission name as a string constant, inside a nested permission class.
 */
package cn.zendarel.miguhui;

public final class Manifest {
    public static final class permission {
        public static final String miguhui="baidu.push.permission.WRITE_PUSHINFOPROVIDER.cn.migu.miguhui";
    }
}
