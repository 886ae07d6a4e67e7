/*
 * Sends grouped exam requests to the equipment on a background thread. The constructor takes a
 * list of Object[] rows (requisition at 0, exams at 2, rack at 3, tube at 4, child tube at 5) and
 * the tab's column indices. run consumes that list, merges adjacent rows, finds each merged
 * entry's row in the tab, writes its rack and transmits its exams, pausing three seconds after
 * each. Registered EnvioRackListener objects are told when the run ends, including when the list
 * is empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

class ThreadEnvio extends Thread {

    /**
     * run removes every element, so the caller's list is empty afterwards.
     */
    private ArrayList requisicoes;
    private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();
    private int indexRequisicao;
    private int indexRack;
    private int indexTubo;
    private int tuboFilho;
    private boolean curva;
    private PanelAbaAbstrata aba;
    private AbstractInterfaceamento equip;

    /**
     * Duplicates are ignored, so a listener is notified once per run.
     */
    public void addEnvioRackListener(EnvioRackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEnvioRackListener(EnvioRackListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public ThreadEnvio(
            ArrayList requisicoes, int indexRequisicao,
            int indexRack, int indexTubo, PanelAbaAbstrata aba, int tuboFilho,
            boolean curva, AbstractInterfaceamento equip) {
        this.equip = equip;
        this.requisicoes = requisicoes;
        this.indexRequisicao = indexRequisicao;
        this.indexRack = indexRack;
        this.indexTubo = indexTubo;
        this.aba = aba;
        this.tuboFilho = tuboFilho;
        this.curva = curva;
    }

    @Override
    public void run() {
        if (requisicoes.size() == 0) {
            for (EnvioRackListener l : listeners) {
                l.envioFinalizado();
            }
            return;
        }

        /* Junta exames da mesma requisicao e mesmo rack
         */
        ArrayList reqs = new ArrayList();
        // Only adjacent rows are merged. Rows (R1, exam A, rack 1), (R1, exam B, rack 1), (R2,
        // exam C, rack 1) become R1 with "A B" and R2 with "C", but R1 rows separated by another
        // requisition stay separate entries.
        Object[] reqOld = (Object[]) requisicoes.remove(0);
        String exames = reqOld[2].toString();
        while (requisicoes.size() > 0) {
            Object[] req = (Object[]) requisicoes.remove(0);
            if (reqOld[0].toString().equalsIgnoreCase(
                    req[0].toString()) && // requisicao igual
                    reqOld[3].toString().equalsIgnoreCase(
                    req[3].toString())) { // rack igual
                exames = exames + " " + req[2].toString();
            } else { // se nao for igual. Grava a anterior no arraylist, e atualiza a variavel reqOld
                // The array in reqOld is rewritten in place with the joined exam text before it is
                // stored.
                reqOld[2] = exames;
                reqs.add(reqOld);
                reqOld = req;
                exames = req[2].toString();
            }
        }
        // ultima
        reqOld[2] = exames;
        reqs.add(reqOld);


        AbstractInterfaceamentoListener listener =
                equip.getAbaNaoEnviados().getConfiguracaoPortaSelecionada().getInterfacementoListener();

        // These are the defaults from the constructor. An entry with a non-empty child tube at
        // index 5 overrides tuboFilho below, and that value stays set for the following entries
        // because it is not restored. A non-numeric value there throws and ends run before any
        // listener is notified.
        if (aba instanceof AbaExamesNaoEnviadosRack) {
            ((AbaExamesNaoEnviadosRack) aba).setTuboFilho(tuboFilho);
            ((AbaExamesNaoEnviadosRack) aba).setCurva(curva);
        }

        while (reqs.size() > 0) {
            Object[] requisicao = (Object[]) reqs.remove(0);
            String req = requisicao[0].toString();
            String rec = requisicao[4].toString();
            String recEnv = requisicao[5].toString();
            if (aba instanceof AbaExamesNaoEnviadosRack &&
                    !Funcoes.textoVazio(recEnv)) {
                ((AbaExamesNaoEnviadosRack) aba).setTuboFilho(Integer.parseInt(recEnv));
                ((AbaExamesNaoEnviadosRack) aba).setCurva(curva);
            }
            // Rows are matched on the requisition and tube columns, ignoring case. Only the first
            // match is sent, and an entry with no match is skipped.
            for (int row = 0; row < aba.getRowCount(); row++) {
                String reqNew = aba.getValueAt(row, indexRequisicao).toString();
                String recNew = aba.getValueAt(row, indexTubo).toString();
                if (req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {
                    // verifica se esta recebendo dados
                    if (listener instanceof InterfaceListener) {
                        // This polls every three seconds while the equipment listener reports
                        // incoming data, so sending waits until reception stops.
                        while (((InterfaceListener) listener).isRecebendoDados()) {
                            try {
                                sleep(3000);
                            } catch (InterruptedException ex) {
                            }
                        }
                    }

                    // The merged rack goes into the row before transmission, which receives the
                    // space-separated exam list.
                    aba.setValueAt(requisicao[3], row, indexRack);
                    aba.transmiteExames(row, requisicao[2].toString());
                    try {
                        sleep(3000);
                    } catch (InterruptedException ex) {
                    }
                    break;
                }
            }
        }
        aba.reloadExames();
        for (EnvioRackListener l : listeners) {
            l.envioFinalizado();
        }
    }

    /**
     * Returns true when no tab row carries the given requisition, and false as soon as one does.
     */
    private boolean verificaRequisicaoTransmitida(String requisicao) {
        for (int j = 0; j < aba.getRowCount(); j++) {
            String requisicaoExame = aba.getValueAt(j, indexRequisicao).toString();
            if (requisicao.equalsIgnoreCase(requisicaoExame)) {
                return false;
            }
        }
        return true;
    }
}
