/*
 * U500 device built on the URIScan Pro2 device with the same parent frame, changing only the name
 * it reports.
 */
package evtevex.laboratorio.interfaceamento.interfaces.u500;

import evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2.UriscanPro2;

import javax.swing.JFrame;

/**
 * Equipamento U500, baseado no URIScan Pro2.
 */
public class U500 extends UriscanPro2 {

  public U500(JFrame parent) {
    super(parent);
  }

  @Override
  public String getName() {
    return "U500"; 
  }
}
