package com.belvitec.fiberhome.moudle.quanzi;

/**
 * 创建工作圈：不带 extras 的企业通讯录选人
 */
public class AddWorkCommunityActivity extends QuanZiAddMemberActivity {
}
