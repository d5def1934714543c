/*
 * Shows a live camera preview on a form, grabs one still frame when the confirm command arrives,
 * then replaces the preview with the captured picture and offers upload. create picks the snapshot
 * format from the device's video.snapshot.encodings property, opens the camera through appendChat
 * and shows the form. dispatchCommand then moves formType from 100 (preview) to 101 (picture) on
 * confirm. takeSnapshot picks size and format from snapshotMode, and grabSnapshot calls
 * getSnapshot and then releases the player, so the camera closes once a photo is taken. The static
 * PhotoItem.encodingSupported flag is shared across captures.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * 摄像头拍照窗口，支持预览和拍照
 */
public final class CaptureForm extends PromptForm {
    /**
     * Opened in appendChat and closed by releasePlayer; while it is open the preview item on the
     * form shows live video.
     */
    private Player player;
    private VideoControl videoControl;
    /**
     * 0 means no usable snapshot encoding was found, 1 JPEG, 2 PNG; set once in create and passed
     * on to PhotoItem.setImageData with the captured bytes.
     */
    private byte snapshotMode;
    private PhotoItem snapshot;
    private byte[] snapshotBytes;

    /**
     * 构造函数
     */
    public CaptureForm() {
        super(0, "");
    }

    /**
     * 释放播放器资源
     */
    private final void releasePlayer() {
        if (this.videoControl != null) {
            this.videoControl = null;
        }
        if (this.player != null) {
            // Stop and close errors are swallowed separately, so a failed stop still lets close
            // run, and the field is nulled either way, making a repeat call a no-op.
            try {
                this.player.stop();
            } catch (Exception e) {
                ;
            }

            try {
                this.player.close();
            } catch (Exception e) {
                ;
            }

            this.player = null;
        }

    }

    /**
     * 创建媒体播放器并绑定到当前窗口进行画面预览
     * @param locator capture://URL
     * @return 是否成功
     */
    private boolean appendChat(String locator) {
        try {
            // Releasing first means a second attempt with another locator closes whatever the
            // previous attempt left open.
            this.releasePlayer();
            this.player = Manager.createPlayer(locator);
            if (this.player == null) {
                return false;
            } else {
                // The player must be realized before getControl can return its VideoControl.
                this.player.realize();
                this.videoControl = (VideoControl)this.player.getControl("VideoControl");
                if (this.videoControl == null) {
                    return false;
                } else {
                    // Mode 0 is VideoControl.USE_GUI_PRIMITIVE, which returns an Item that can be
                    // appended to this Form.
                    this.append((Item)this.videoControl.initDisplayMode(0, null));
                    // The 3-pixel offset plus a size 6 smaller than the form leaves a 3-pixel
                    // margin on each side, e.g. a 240x320 form gets a 234x314 viewer.
                    this.videoControl.setDisplayLocation(3, 3);
                    this.videoControl.setDisplaySize(this.getWidth() - 6, this.getHeight() - 6);
                    this.player.start();
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception from creating, realizing or starting the player reports false, so
            // create can fall back to the next locator.
            return false;
        }
    }

    /**
     * 拍照 根据支持的编码模式选择参数截取当前帧画面
     * @return JPEG/PNG图像字节数据，失败返回null
     */
    private byte[] takeSnapshot() {
        try {
            String encoding = null;
            int sourceWidth = this.videoControl.getSourceWidth();
            int sourceHeight = this.videoControl.getSourceHeight();
            // With no known encoding the camera is shut and null returned, so the PhotoItem built
            // afterwards receives null bytes.
            if (this.snapshotMode == 0) {
                this.releasePlayer();
                return null;
            } else {
                int width;
                int height;
                // JPEG at quality 80 inside a 288x216 box that follows the source orientation: a
                // 640x480 source gives "width=288&height=216", a 480x640 source gives 216x288.
                if (this.snapshotMode == 1) {
                    if (sourceWidth > sourceHeight) {
                        width = 288;
                        height = 216;
                    } else {
                        width = 216;
                        height = 288;
                    }

                    // Each side is clamped to the source on its own, so a 176x144 source yields
                    // 176x144 instead of 288x216.
                    if (width > sourceWidth) {
                        width = sourceWidth;
                    }

                    if (height > sourceHeight) {
                        height = sourceHeight;
                    }

                    encoding = new StringBuffer().append("encoding=jpeg&quality=80&width=").append(width).append("&height=").append(height).toString();
                }

                // PNG uses a smaller 160x120 box, flipped for portrait sources and clamped the
                // same way.
                if (this.snapshotMode == 2) {
                    if (sourceWidth > sourceHeight) {
                        width = 160;
                        height = 120;
                    } else {
                        width = 120;
                        height = 160;
                    }

                    if (width > sourceWidth) {
                        width = sourceWidth;
                    }

                    if (height > sourceHeight) {
                        height = sourceHeight;
                    }

                    encoding = new StringBuffer().append("encoding=png&width=").append(width).append("&height=").append(height).toString();
                }

                return this.grabSnapshot(encoding);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 采集快照 使用给定的编码参数从视频控制器获取快照字节流，之后释放播放器
     * @param encoding 快照编码字符串
     * @return JPEG/PNG图像字节数据
     */
    private byte[] grabSnapshot(String encoding) {
        byte[] data = null;

        try {
            // 编码参数曾失败过时改用默认编码
            if (!PhotoItem.encodingSupported) {
                encoding = null;
            }

            data = this.videoControl.getSnapshot(encoding);
        } catch (Exception e) {
            // One failed getSnapshot marks custom encodings unsupported for the rest of the run;
            // this attempt still returns null, and only later grabs fall back to the default
            // encoding.
            PhotoItem.encodingSupported = false;
        }

        // The player is released whether or not the grab worked, which ends the live preview.
        this.releasePlayer();
        return data;
    }

    /**
     * 工厂方法：创建并显示拍照窗口
     * 检测设备支持的快照编码、尝试打开摄像头
     * @return 创建的窗口实例，失败返回 null
     */
    public static PromptForm create() {
        CaptureForm form;
        (form = new CaptureForm()).formType = 100;
        byte mode = 0;
        String encodings;
        if ((encodings = System.getProperty("video.snapshot.encodings")) != null) {
            String lowerEncodings;
            // Matching is case-insensitive and JPEG wins when both formats are listed; a missing
            // property, or one naming neither, leaves mode 0.
            if ((lowerEncodings = encodings.toLowerCase()).indexOf("jpeg") >= 0) {
                mode = 1;
            } else if (lowerEncodings.indexOf("png") >= 0) {
                mode = 2;
            }
        }

        form.snapshotMode = mode;
        boolean opened;
        if(!(opened = form.appendChat("capture://image"))) {
            opened = form.appendChat("capture://video");
        }

        if(!opened) {
            // When neither locator opens, no form is shown and the caller gets null.
            return null;
        } else {
            form.show();
            return form;
        }
    }

    /**
     * 分发窗口命令
     * 模式100: 确认=拍照, 返回=关闭
     * 模式101: 上传=上传照片, 返回=关闭
     */
    public final void dispatchCommand() {
        // The pending command is taken and cleared, so each command is handled once.
        Command command = super.pendingCommand;
        super.pendingCommand = null;
        if (super.formType == 101) {
            if (command == super.uploadCommand) {
                // The screen is closed before uploading; PhotoItem.mode 0 uploads a plain photo, 1
                // uploads a certificate with the image data and type, and any other mode only
                // closes.
                super.closeToHome();
                if(this.snapshot != null) {
                    if(0 == PhotoItem.mode) {
                        this.snapshot.uploadPhoto();
                        return;
                    }

                    if(1 == PhotoItem.mode) {
                        IdentityVerification.uploadCertificate(this.snapshot.getImageData(), this.snapshot.type);
                        return;
                    }
                }
            } else if (command == super.backCommand) {
                super.closeToMain();
            }
        } else if (command == super.confirmCommand) {
            // takeSnapshot also releases the camera, so the preview cannot resume after this
            // point.
            this.snapshotBytes = this.takeSnapshot();
            this.snapshot = new PhotoItem();
            this.snapshot.setImageData(this.snapshotMode, this.snapshotBytes, true);
            CaptureForm self = this;
            Form form = this;
            int index = this.size();

            // Deleting from the last index down keeps the remaining indexes valid while the video
            // item and anything else on the form are removed.
            while(true) {
                --index;
                if(index < 0) {
                    break;
                }

                form.delete(index);
            }

            this.removeCommand(super.confirmCommand);
            this.removeCommand(super.backCommand);
            super.formType = 101;
            if (self.snapshot == null) {
                self.setTitle(GameUtil.fillPlaceholder("拍照预览(%U)", "photo null"));
                self.addCommand(self.backCommand);
            } else {
                Image image;
                if((image = self.snapshot.photo) != null) {
                    int size = self.snapshot.getImageSize();
                    // Shows the size in KB with one truncated decimal: a 288x216 image of 2560
                    // bytes gives 2560/1024=2 and 512/100=5, so the title reads "(288x216,2.5K)".
                    String info = (new StringBuffer()).append(image.getWidth()).append("x").append(image.getHeight()).append(",").append(size / 1024).append(".").append(size % 1024 / 100).append("K").toString();
                    self.setTitle(new StringBuffer().append("(").append(info).append(")").toString());
                    self.append(new ImageItem("", image, 0, "(空)"));
                    self.addCommand(self.uploadCommand);
                    self.addCommand(self.backCommand);
                } else {
                    self.setTitle(GameUtil.fillPlaceholder("拍照预览(%U)", "img null"));
                    self.addCommand(self.backCommand);
                }
            }
        } else if (command == super.backCommand) {
            // Back in the preview closes the screen and shuts the camera.
            super.closeToMain();
            this.releasePlayer();
        }

    }
}
