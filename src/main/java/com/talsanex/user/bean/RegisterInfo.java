/*
 * Serializable sign-up form data: phone, phone code, password, invite code, guide type, name, sex,
 * ID numbers, photos ph1 to ph3 and appType, all as Strings.
 */
package com.talsanex.user.bean;

import java.io.Serializable;

public class RegisterInfo implements Serializable {

	/**
	 * This default applies only through the no-arg constructor; the full constructor overwrites
	 * it, even with null.
	 */
	public String sex = "男";
	public String phone;
	public String phone_code;
	public String password;
	public String invite_code;
	public String guide_type;
	public String real_name;
	public String certificationNo;
	public String idcard_no;
	public String head_photo;
	public String ph3;
	public String ph1;
	public String ph2;
	public String appType;
	
	

	public RegisterInfo() {
	}

	/**
	 * sex is the seventh parameter, after real_name, not second as declared; ph3 also comes before
	 * ph1 and ph2.
	 */
	public RegisterInfo(String phone, String phone_code, String password,
			String invite_code, String guide_type, String real_name,
			String sex, String certificationNo, String idcard_no,
			String head_photo, String ph3, String ph1, String ph2,
			String appType) {
		super();
		this.phone = phone;
		this.phone_code = phone_code;
		this.password = password;
		this.invite_code = invite_code;
		this.guide_type = guide_type;
		this.real_name = real_name;
		this.sex = sex;
		this.certificationNo = certificationNo;
		this.idcard_no = idcard_no;
		this.head_photo = head_photo;
		this.ph3 = ph3;
		this.ph1 = ph1;
		this.ph2 = ph2;
		this.appType = appType;
	}

}
