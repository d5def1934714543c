/*
 * Handles a certificate-based identity check. A menu offers verify, modify and query choices.
 * handleOption turns a choice into either a fresh record shown on the identity screen or a status
 * query. uploadCertificate hands the record and an image to sendPhotoRequest and acts on the reply
 * byte. The record lives as the data of screen 174's renderer, so uploads read it from there
 * rather than from a parameter. Its verified flag picks between a first-submission request and a
 * modify request, and an accepted modify resets the record so the next upload is a resubmission.
 */
package unnamed;

import java.util.Vector;

public final class IdentityVerification {
    public boolean verified;// 用户是否已经通过验证
    public boolean pendingReview; // 是否为重新提交
    public byte certType;// 证件类型
    public String certNumber; // 证件号码
    public String expiryDate; // 证件过期时间
    public static boolean enabled;
    /**
     * 证件类型名称
     */
    public static final String[] certTypeNames = {
            "身份证",
            "中国护照",
            "外国护照",
            "台胞证",
            "港澳身份证",
            "军官士兵证",
            "学生证"
    };

    /**
     * 身份验证菜单处理
     */
    public static void handleOption(int option) {
        IdentityVerification v;
        PacketBuffer buf;
        // Options 1 and 2 open the same screen with a fresh record and differ only in the verified
        // flag, which later picks the upload path; option 2 gives verified true, so the next
        // upload sends the modify request.
        switch (option) {
            case 1: // 用户尚未验证
            case 2: // 用户已验证，进入修改页面
                v = new IdentityVerification();
                v.verified = (option == 2);
                v.pendingReview = false;
                v.certType = 0;
                ScreenBuilder.showIdentityScreen(v);
                break;
            case 3: // 查询验证状态
                // The status query needs a logged-in player, and a null result from
                // sendPhotoRequest ends it without any alert.
                if (null == GameActions.player) {
                    return;
                }
                buf = new PacketBuffer(9);
                buf = PhotoItem.sendPhotoRequest(buf, new byte[]{0x30, 0x31});
                if (buf != null) {
                    String msg = buf.readString();
                    ScreenBuilder.showAlert(msg);
                }
                break;
        }
    }

    /**
     * 提交身份验证页面
     */
    public static void uploadCertificate(byte[] imageData, byte dataType) {
        if (imageData == null) {
            return;
        }
        // The working record is not passed in: it is the data object of screen 174's renderer, so
        // uploads only act while that screen exists and carries an IdentityVerification.
        ScreenBuilder d = ScreenBuilder.findById(174);
        if (null == d) {
            return;
        }
        PageNavigator b = d.getRenderer();
        if (b == null) {
            return;
        }
        IdentityVerification v = (IdentityVerification) b.data;

        if (null == v) {
            return;
        }
        // A record opened through option 1, or reset by an accepted modify, is unverified and
        // takes this first-submission path.
        if (!v.verified) {// 用户尚未验证 0x07 request
            byte type = dataType;
            byte[] imgData = imageData;
            if (imgData == null) {
                return;
            }
            // The screen and record are looked up again here, and any null stops the upload before
            // a request is built.
            try {
                ScreenBuilder d1 = ScreenBuilder.findById(174);
                if (null == d1) {
                    return;
                }
                PageNavigator b1 = d1.getRenderer();
                if (b1 == null) {
                    return;
                }
                IdentityVerification v1 = (IdentityVerification) b1.data;
                if (null == v1) {
                    return;
                }
                // The first-submission request writes type, number, expiry, image kind, image
                // length, the selected node id and the resubmit flag; the image bytes go to
                // sendPhotoRequest separately.
                PacketBuffer buf = new PacketBuffer(7);
                buf.writeByte(v1.certType);
                buf.writeString(v1.certNumber);
                buf.writeString(v1.expiryDate);
                buf.writeByte(type);
                buf.writeInt(imgData.length);
                buf.writeInt(TreeNode.selectedId);
                buf.writeBoolean(v1.pendingReview);//是否重新提交身份证件标志
                buf = PhotoItem.sendPhotoRequest(buf, imgData);
                if (buf == null) {
                    return;
                }
                // A negative reply shows the returned text as info, zero clears the screen stack
                // and confirms, and positive values show nothing.
                byte result = buf.readByte();
                if (result < 0) {
                    ScreenBuilder.showInfo(buf.readString());
                } else if (result == 0) {
                    // 提交成功
                    ScreenBuilder.clearStack();
                    ScreenBuilder.showAlert("身份验证提交成功，等待审核中...");
                }
            } catch (Exception e) {
            }
            // Returning here keeps the first-submission path from falling through into the modify
            // request below.
            return;
        }

        // 用户已经验证 0x08 request
        byte type = dataType;
        byte[] imgData = imageData;
        if (imgData == null) {
            return;
        }
        try {
            ScreenBuilder d1 = ScreenBuilder.findById(174);
            if (null == d1) {
                return;
            }
            PageNavigator b1 = d1.getRenderer();
            if (b1 == null) {
                return;
            }
            IdentityVerification v1 = (IdentityVerification) b1.data;
            if (null == v1 || false == v1.verified) {
                return;
            }
            // Unlike the first-submission path, modifying also requires a logged-in player.
            if (null == GameActions.player) {
                return;
            }
            // The modify request omits the selected node id and the resubmit flag, so it carries
            // only the certificate fields, image kind and image length.
            PacketBuffer buf = new PacketBuffer(8);
            buf.writeByte(v1.certType);
            buf.writeString(v1.certNumber);
            buf.writeString(v1.expiryDate);
            buf.writeByte(type);
            buf.writeInt(imgData.length);
            buf = PhotoItem.sendPhotoRequest(buf, imgData);
            if (buf == null) {
                return;
            }
            // Here any non-negative reply counts as accepted, while the first path acts only on
            // zero.
            byte result = buf.readByte();
            if (result < 0) {
                // 重置页面
                ScreenBuilder.clearStack();
                ScreenBuilder.showAlert(buf.readString());
            } else {
                ScreenBuilder.showAlert("请继续上传新的证件资料（如不上传新的证件资料，则保留原验证成功证件信息。）");
                // 重置页面
                v1.verified = false;// 置为false，下次提交按首次提交逻辑处理。
                v1.pendingReview = true;//重新提交标记，等待审核
                // 清空上次提交的数据
                v1.certNumber = "";
                v1.expiryDate = "";
                v1.certType = 0;
                ScreenBuilder.fillIdentityFields(d1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取证件类型名称或输入提示
     */
    public static String getCertTypeText(short l, boolean detail) {
        // Codes 0 to 6 give the type name when detail is true, the same as certTypeNames at that
        // index, and the input hint otherwise. Any other code returns the empty string. For
        // example, 0 with detail false gives the hint asking for an 18-digit ID number.
        String s = "";
        switch (l) {
            case 0:
                if (detail) {
                    s = "身份证";
                } else {
                    s = "提示：请输入身份证号码和证件有效期,身份证号码位数为18位.";
                }
                break;
            case 1:
                if (detail) {
                    s = "中国护照";
                } else {
                    s = "提示：请输入中国护照号码和证件有效期.";
                }
                break;
            case 2:
                if (detail) {
                    s = "外国护照";
                } else {
                    s = "提示：请输入外国护照号码和证件有效期.";
                }
                break;
            case 3:
                if (detail) {
                    s = "台胞证";
                } else {
                    s = "提示：请输入台胞证号码和证件有效期.";
                }
                break;
            case 4:
                if (detail) {
                    s = "港澳身份证";
                } else {
                    s = "提示：请输入港澳身份证号码和证件有效期.";
                }
                break;
            case 5:
                if (detail) {
                    s = "军官士兵证";
                } else {
                    s = "提示：请输入军官士兵证号码和证件有效期.";
                }
                break;
            case 6:
                if (detail) {
                    s = "学生证";
                } else {
                    s = "提示：请输入学生证号码和证件有效期.";
                }
                break;
        }
        return s;
    }

    /**
     * 显示身份认证页面
     */
    public static void showVerificationMenu() {
        // Three vectors are filled side by side: labels, the code each label maps to, and method
        // entries.
        Vector options = new Vector();
        Vector targets = new Vector();
        Vector methods = new Vector();

        // The first entry comes from the text table with target -1 and no method value, while the
        // other three use targets 1 to 3, the same codes handleOption switches on.
        Util.addOption(options, TextTable.getText(4), targets, -1);
        Util.addOption(options, "身份验证", targets, 1, methods, -1);
        Util.addOption(options, "修改身份验证", targets, 2, methods, -1);
        Util.addOption(options, "查询身份验证", targets, 3, methods, -1);

        ScreenBuilder.createSimpleItem(Util.toStringArray(options), targets, -1, ActionHandler.getInstance(), (short) 58, null);
    }
}
