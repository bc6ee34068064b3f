/*
 * Holds one user's profile as public string fields that callers read and write directly, with no
 * accessors or checks. The no-argument constructor leaves every field null, and the full
 * constructor fills all twenty-one fields at once.
 */
package com.talsanex.user.bean;

/**
 * 个人信息
 *
 */
public class User {
	public String id;
	public String flag;
	public String username;
	public String sessionId;
	public String cityid;
	public String provinceid;
	public String uphone;
	public String idcard_no;// 身份证号码
	public String backgroundImg;
	public String amount;
	public String guide;
	public String real_name;// 姓名
	public String pass;
	public String head_photo;// 用户图像
	public String sex;
	public String invite_code;
	public String encryptuphone;// 加密手机号
	public String coordinateslongitude;// 经度
	public String coordinateslatitude;// 纬度
	public String idcard_status;
	public String is_guide;

	public User() {
		
	}

	/**
	 * Arguments are assigned by position, and their order differs from the field order: is_guide
	 * comes sixth, right after cityid. A positional call must follow this parameter list, not the
	 * declarations above.
	 */
	public User(String id, String flag, String username, String sessionId,
			String cityid, String is_guide, String provinceid, String uphone,
			String idcard_no, String backgroundImg, String amount,
			String guide, String real_name, String pass, String head_photo,
			String sex, String invite_code, String encryptuphone,
			String coordinateslongitude, String coordinateslatitude,
			String idcard_status) {
		super();
		this.id = id;
		this.flag = flag;
		this.username = username;
		this.sessionId = sessionId;
		this.cityid = cityid;
		this.is_guide = is_guide;
		this.provinceid = provinceid;
		this.uphone = uphone;
		this.idcard_no = idcard_no;
		this.backgroundImg = backgroundImg;
		this.amount = amount;
		this.guide = guide;
		this.real_name = real_name;
		this.pass = pass;
		this.head_photo = head_photo;
		this.sex = sex;
		this.invite_code = invite_code;
		this.encryptuphone = encryptuphone;
		this.coordinateslongitude = coordinateslongitude;
		this.coordinateslatitude = coordinateslatitude;
		this.idcard_status = idcard_status;
	}

}
