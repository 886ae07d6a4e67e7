package evtevex.laboratorio.interfaceamento.interfaces.premierHB9210;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * This class is used to manufacture objects of type PremierHB9210
 * and
 * to provide useful information to this type of object.
 */

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
  
  @Override
  public int getTipoComunicacao(){
    return 0;
  }
  
  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
    // Each call builds a new instance bound to the given parent frame; nothing is cached here.
    return new PremierHB9210(parent);
  }
 
  @Override
  public String getNomeInterfaceamento() {
    return "Premier HB9210";
  }
  
  @Override
  public String getEnvioRequisicao() {
    return "";
  }
  
  @Override
  public String getSerialInfo() {
    // Absolute resource path of the help page for this interface.
    return "/evtevex/laboratorio/interfaceamento/ajuda/premierHB9210.html";
  }
  

  
  @Override
  public String getRetornoRequisicao() {
    return "";
  }



}
