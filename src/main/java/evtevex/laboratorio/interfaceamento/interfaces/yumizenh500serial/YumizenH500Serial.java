package evtevex.laboratorio.interfaceamento.interfaces.yumizenh500serial;

import evtevex.laboratorio.interfaceamento.interfaces.yumizenh500.YumizenH500;

import javax.swing.JFrame;

/**
 * Yumizen H500 - comunicação via serial.
 */
public class YumizenH500Serial extends YumizenH500 {


	/**
	 * All behaviour is inherited unchanged from YumizenH500.
	 */
	public YumizenH500Serial(JFrame parent) {
		super(parent);
	}






} //end class YumizenH500Serial
