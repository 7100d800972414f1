/*
 * Plain settings holders handed to the encoder's setEffect; only the beauty effect carries values,
 * copied field by field.
 */
package com.galmeto.engine.live;

/**
 * Settings of a preview or push effect; an effect with settings has its own subclass.
 */
public class EffectParam {
	// Settings of the beauty effect (type 1)
	public static class BeautyParam extends EffectParam {
		public float bright;
		public float red;
		public float strength;
	}
}
