/*
 * Response wrapper whose Body carries a list of Panorama records, each describing one uploaded
 * panorama with its image addresses, owner details, counters, template and text fields. Callers
 * reach a record through getBody().getData() and then index the list, and both the body and the
 * list stay null until set. Panorama only stores and returns values, with no validation or derived
 * fields.
 */
package com.welbezo.android_live.api.model;

import java.io.Serializable;
import java.util.List;

public class UploadDataModel extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public class Body {
		/**
		 * The list is stored and returned by reference, so edits made through the getter's result
		 * change this Body.
		 */
		private List<Panorama> data;

		public List<Panorama> getData() {
			return data;
		}

		public void setData(List<Panorama> data) {
			this.data = data;
		}
	}

	/**
	 * Non-static inner class: each Panorama keeps a hidden reference to an enclosing
	 * UploadDataModel, so Java serialization of a Panorama also writes that model, which must
	 * itself be serializable.
	 */
	public class Panorama implements Serializable {
        private boolean isRegister;
        /**
         * Ids are longs here, unlike the String customId in Custom, so values are compared
         * numerically.
         */
        private long panoramaId;
        private String panoramaUrl;//全景图片地址
        private long customUid;
		private String nickName;//昵称
		private String avatarUrl;//用户头像地址
		/**
		 * Counters default to 0 and change only through their setters, and nothing here increments
		 * them.
		 */
		private int shareCount;//转发次数
		private int userViewCount;
		private int pageViewCount;
		/**
		 * Upload time is kept as raw text with no parsing.
		 */
		private String createdTime;//上传时间
		private int templateId;
		private String templateName;
		private String title;//标题
		private String pageTitle;//页面标题
		private String describes;//描述
		/**
		 * Original and thumbnail addresses are fields separate from panoramaUrl, and each is set
		 * on its own.
		 */
		private String panoramaOriginalUrl;
		private String panoramaThumbUrl;


        /**
         * The getter uses the boolean is-prefix form and the setter the setIs form, and both are
         * bound to the field isRegister.
         */
        public boolean isRegister() {
            return isRegister;
        }

        public void setIsRegister(boolean isRegister) {
            this.isRegister = isRegister;
        }

        public long getPanoramaId() {
            return panoramaId;
        }

        public void setPanoramaId(long panoramaId) {
            this.panoramaId = panoramaId;
        }

        public String getPanoramaUrl() {
            return panoramaUrl;
        }

        public void setPanoramaUrl(String panoramaUrl) {
            this.panoramaUrl = panoramaUrl;
        }

        public long getCustomUid() {
            return customUid;
        }

        public void setCustomUid(long customUid) {
            this.customUid = customUid;
        }

        public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}

		public int getShareCount() {
			return shareCount;
		}

		public void setShareCount(int shareCount) {
			this.shareCount = shareCount;
		}

		public int getUserViewCount() {
			return userViewCount;
		}

		public void setUserViewCount(int userViewCount) {
			this.userViewCount = userViewCount;
		}

		public int getPageViewCount() {
			return pageViewCount;
		}

		public void setPageViewCount(int pageViewCount) {
			this.pageViewCount = pageViewCount;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}

		public int getTemplateId() {
			return templateId;
		}

		public void setTemplateId(int templateId) {
			this.templateId = templateId;
		}

		public String getTemplateName() {
			return templateName;
		}

		public void setTemplateName(String templateName) {
			this.templateName = templateName;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPageTitle() {
			return pageTitle;
		}

		public void setPageTitle(String pageTitle) {
			this.pageTitle = pageTitle;
		}

		public String getDescribes() {
			return describes;
		}

		public void setDescribes(String describes) {
			this.describes = describes;
		}

		public String getPanoramaOriginalUrl() {
			return panoramaOriginalUrl;
		}

		public void setPanoramaOriginalUrl(String panoramaOriginalUrl) {
			this.panoramaOriginalUrl = panoramaOriginalUrl;
		}

		public String getPanoramaThumbUrl() {
			return panoramaThumbUrl;
		}

		public void setPanoramaThumbUrl(String panoramaThumbUrl) {
			this.panoramaThumbUrl = panoramaThumbUrl;
		}
	}
}
