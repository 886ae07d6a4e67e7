package evtevex.laboratorio.interfaceamento.interfaces.selectraflexor;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Registers the Selectra Flexor interface (ASTM over the serial port). It has no request send or
 * return text, and its help page is selectraflexor.html.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SelectraFlexor(parent);
    }

    public String getNomeInterfaceamento() {
        return "Vitalab Selectra Flexor";
    }

    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/selectraflexor.html";
    }

    public int getTipoComunicacao() {
        return TIPO_SERIAL;
    }

}
