package src;

import javax.microedition.m3g.Sprite3D;

/**
 * One menu entry, standing around the camera where yaw and pitch (tenths of a degree) point.
 */
public final class MenuItem {
	int[] position;
	String label;
	Sprite3D sprite;

	public MenuItem(String label, int yaw, int pitch, int color) {
		this.label = label;
		position = new int[]{yaw, pitch};
		double y = Math.toRadians(yaw / 10.0);
		double p = Math.toRadians(pitch / 10.0);
		// The direction the camera faces at this yaw and pitch, 100 units out
		sprite = Scene.sprite(color);
		sprite.setTranslation((float) (-100 * Math.sin(y) * Math.cos(p)), (float) (100 * Math.sin(p)),
				(float) (-100 * Math.cos(y) * Math.cos(p)));
		sprite.setScale(30.0F, 30.0F, 30.0F);
	}
}
