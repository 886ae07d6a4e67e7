/*
 * Supplies this interface to the wider program: getInterfaceamento builds a new Advia120 bound to
 * the given frame, while the request-sending, request-return and serial methods all return null.
 * getTipoComunicacao reports the fixed value 4.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Advia120   TECNICAS: VIA FTP
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {


    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Advia120(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Bayer Advia 120";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return null;
    }

    @Override
    public int getTipoComunicacao() {
        return 4;
    }
}
