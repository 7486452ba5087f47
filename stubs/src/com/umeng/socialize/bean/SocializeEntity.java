// Stand-in for the Umeng share SDK's SocializeEntity (the shared item a share service reports back);
// not the real SDK.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
