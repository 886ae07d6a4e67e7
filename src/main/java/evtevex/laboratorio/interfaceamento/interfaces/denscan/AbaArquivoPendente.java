/*
 * Pending tab whose result button asks the user for a date range and then has the file listener of
 * the first port configuration fetch results within that range.
 */
package evtevex.laboratorio.interfaceamento.interfaces.denscan;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import java.util.Date;

import javax.swing.JFrame;

public class AbaArquivoPendente extends AbaDefaultPendentes {

    public AbaArquivoPendente(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void acaoBotaoResultado() {
        Date dataInicio = null;
        Date dataTermino = null;

        TelaData tela = new TelaData(Laboratorio.getInstancia());
        tela.setVisible(true);

        // The dates are read after setVisible returns, and either one may be null.
        dataInicio = tela.getDataInicio();
        dataTermino = tela.getDataTermino();

        // nenhuma data informada: nada a buscar
        if (dataInicio == null && dataTermino == null) {
            return;
        }

        // Only an InterfaceArquivoListener can search by dates; with any other listener the button
        // does nothing. If only one date was given, the other is passed on as null.
        if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener) {
            InterfaceArquivoListener ial = (InterfaceArquivoListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
            ial.buscarResultados(dataInicio, dataTermino);
        }
    }
}
