/*
 * Ready-exams tab for the rack instrument, where repeating exams goes through the RequisicaoRack
 * dialog for the selected exams.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;

import javax.swing.JFrame;

public class AbaExamesProntos extends AbaDefaultProntos
{

    public AbaExamesProntos(JFrame parent, AbstractInterfaceamento equip)
    {
        super(parent, equip);
    }

    /**
     * Identifica quais os exames selecionados e (re)envia o mesmo exame
     * para o equipamento
     */
    @Override
    public void repetirExame()
    {
        // A null or empty selection returns without opening a dialog. The final true sets this
        // call apart from the not-sent and pending tabs, which pass false. The dialog receives
        // this tab and its column positions.
        if (exames == null || exames.size()<=0)
            return;
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Multiguia")
                                                                            , getColIndice("Código")
                                                                            , getColIndice("Paciente")
                                                                            , getColIndice("Exame")
                                                                            , getColIndice("Rack")
                                                                            , getColIndice("Tubo")
                                                                            , getColIndice("Interface")
                                                                            , getColIndice("Cód. Mat.")
                                                                            , getColIndice("Cod. Apoiado")
                                                                            , this, true);

        tela.setVisible(true);
    }


}
