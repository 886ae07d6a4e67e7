/*
 * The framework's entry point for this interface. It builds a Dxh500 bound to the given parent
 * window and reports the display name shown by Dxh500 itself. It returns null for the request send
 * and return values, an empty string for serial info, and 0 for the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Dxh500(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Beckman Coulter DxH500";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
