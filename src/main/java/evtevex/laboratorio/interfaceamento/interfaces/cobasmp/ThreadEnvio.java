/*
 * Background thread that sends queued exam requests to the rack panel in batches. It drains the
 * shared requisicoes list, merging consecutive rows that share a request code and rack into
 * batches of at most 8 space-separated exams. For each batch it finds the first matching table row
 * in aba, writes the zero-padded rack into it, and sets curve, child tube and rack position on the
 * rack panel. It then calls transmiteExames and pauses 3 seconds before the next batch. At the end
 * it reloads the panel's exams, then tells every registered EnvioRackListener that sending has
 * finished.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

public class ThreadEnvio extends Thread {

    /**
     * Queue of Object[] rows shared with the caller and emptied by run(). Each row is read as [0]
     * request code, [2] exam text, [3] rack, [4] tube and [5] a Boolean flag.
     */
    private ArrayList requisicoes;
    private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();
    /**
     * Column indexes into aba: the request code, rack, tube and indexCodigoApoiado columns. Only
     * the rack column is written.
     */
    private int indexRequisicao;
    private int indexRack;
    private int indexTubo;
    private int indexCodigoApoiado;
    private PanelAbaAbstrata aba;
    @SuppressWarnings("unused")
	private AbstractInterfaceamento equip;

    /**
     * Duplicates are ignored, so each listener gets one envioFinalizado per run.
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

    public ThreadEnvio(ArrayList requisicoes, int indexRequisicao, int indexRack, int indexTubo, int indexCodigoApoiado, PanelAbaAbstrata aba) {
        this.requisicoes = requisicoes;
        this.indexRequisicao = indexRequisicao;
        this.indexRack = indexRack;
        this.indexTubo = indexTubo;
        this.indexCodigoApoiado = indexCodigoApoiado;
        this.aba = aba;
    }

    @Override
    public void run() {

        // With an empty queue the listeners are still notified, but the table is not reloaded.
        if (requisicoes.size() == 0) {
            for (EnvioRackListener l : listeners) {
                l.envioFinalizado();
            }
            return;
        }

        ArrayList reqs = new ArrayList();
        // Only adjacent rows with an equal code and rack merge (case-insensitive). Rows are not
        // sorted, so codes A, B, A give three separate batches.
        Object[] reqOld = (Object[]) requisicoes.remove(0);
        String exames = reqOld[2].toString();
        int contExames = 1;

        // Agrupa os exames do mesmo tubo e rack, no maximo 8 por envio
        while (requisicoes.size() > 0) {
            Object[] req = (Object[]) requisicoes.remove(0);

            if (reqOld[0].toString().equalsIgnoreCase(req[0].toString())
                    && reqOld[3].toString().equalsIgnoreCase(req[3].toString())) {

                exames += " " + req[2].toString();
                contExames += 1;

                // contExames starts at 1 for the first row, so the eighth matching row flushes
                // exactly 8 exams. It then restarts at 0, so the next row makes it 1 again and
                // later batches also hold 8.
                if (contExames == 8) {
                    reqOld[2] = exames;
                    reqs.add(reqOld);

                    // The queued array is copied before reuse, because writing [2] on the same
                    // array would overwrite the exam text of the batch already in reqs. The new
                    // text starts empty and later gains a leading space, which trim() removes when
                    // sending.
                    Object[] reqTemp = new Object[reqOld.length];
                    for (int i = 0; i < reqOld.length; i++) {
                        reqTemp[i] = reqOld[i];
                    }
                    reqOld = reqTemp;
                    reqOld[2] = "";

                    exames = "";
                    contExames = 0;
                }

            } else {

                reqOld[2] = exames;
                // exames is empty when the group ended exactly on an 8-exam flush. Such empty
                // batches are dropped here and after the loop.
                if (!Funcoes.textoVazio(exames)) {
                    reqs.add(reqOld);
                }

                reqOld = req;
                exames = req[2].toString();
                contExames = 1;
            }
        }

        // Flushes the last open group, which the loop never closes itself.
        reqOld[2] = exames;
        if (!Funcoes.textoVazio(exames)) {
            reqs.add(reqOld);
        }


        while (reqs.size() > 0) {
            Object[] requisicao = (Object[]) reqs.remove(0);

            String req = requisicao[0].toString();
            // With flag [5] set, the tube suffix is cut so only the filial plus requisicao digits
            // are compared. For example, with 2 and 8 digits, "012345678910" becomes "0123456789".
            if (requisicao[5].equals(Boolean.TRUE)) {
                req = req.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            }
            String rec = requisicao[4].toString();

            for (int i = 0; i < aba.getRowCount(); i++) {

                String reqNew = aba.getValueAt(i, indexRequisicao).toString();
                String recNew = aba.getValueAt(i, indexTubo).toString();
                // A null value in the indexCodigoApoiado column falls back to the row's request
                // code. A full-length code is cut to the same prefix as req, so either form can
                // match.
                String reqApoiado = aba.getValueAt(i, indexCodigoApoiado) != null ? aba.getValueAt(i, indexCodigoApoiado).toString() : reqNew;

                if (!Funcoes.textoVazio(reqApoiado)) {
                    if (reqApoiado.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                        reqApoiado = reqApoiado.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                    }
                }

                // The tube must match as well as one of the two codes. Only the first such row
                // gets the batch, because of the break below.
                if ((req.equalsIgnoreCase(reqNew) || req.equalsIgnoreCase(reqApoiado)) && rec.equalsIgnoreCase(recNew)) {

                    String rack = String.valueOf(requisicao[3]);
                    rack = Funcoes.preencheZero(rack, 4);
                    aba.setValueAt(rack, i, indexRack);


                    if (requisicao[5].equals(Boolean.TRUE) && ((aba instanceof AbaExamesNaoEnviadosRack) || aba instanceof AbaExamesPendentesRack)) {
                        // The child tube number is whatever follows the filial plus requisicao
                        // digits of the trimmed code. It is parsed as an int only when non-empty.
                        String tubo = requisicao[0].toString().trim().substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                        if (!Funcoes.textoVazio(tubo)) {
                            if (aba instanceof AbaExamesNaoEnviadosRack) {
                                ((AbaExamesNaoEnviadosRack) aba).setCurva(requisicao[5].equals(Boolean.TRUE));
                                ((AbaExamesNaoEnviadosRack) aba).setTuboFilho(Integer.parseInt(tubo));
                                ((AbaExamesNaoEnviadosRack) aba).setRackPos(rack);
                            } else {
                                ((AbaExamesPendentesRack) aba).setCurva(requisicao[5].equals(Boolean.TRUE));
                                ((AbaExamesPendentesRack) aba).setTuboFilho(Integer.parseInt(tubo));
                            }
                        }
                    } else {
                        // Without the flag the curve is cleared. Any panel that is not
                        // AbaExamesNaoEnviadosRack is cast to AbaExamesPendentesRack here, so aba
                        // must be one of these two.
                        if (aba instanceof AbaExamesNaoEnviadosRack) {
                            ((AbaExamesNaoEnviadosRack) aba).setCurva(false);
                            ((AbaExamesNaoEnviadosRack) aba).setRackPos(rack);
                        } else {
                            ((AbaExamesPendentesRack) aba).setCurva(false);
                            ((AbaExamesPendentesRack) aba).setRackPos(rack);
                        }
                    }

                    // AbaExamesNaoEnviadosRack also receives the full, untruncated request code.
                    if (aba instanceof AbaExamesNaoEnviadosRack) {
                        ((AbaExamesNaoEnviadosRack) aba).transmiteExames(i, requisicao[2].toString().trim(), requisicao[0].toString().trim());
                    } else {
                        aba.transmiteExames(i, requisicao[2].toString().trim());
                    }
                    try {
                        // Each transmitted batch is followed by a 3-second pause. An interrupt
                        // only cuts the pause short, and the remaining batches are still sent.
                        sleep(3000);
                    } catch (InterruptedException ex) {
                    }
                    break;
                }
            }
        }

        // The reload runs once, after every batch has been handled.
        aba.reloadExames();

        for (EnvioRackListener l : listeners) {
            l.envioFinalizado();
        }
    }

    /**
     * Returns true when no table row holds the given request code (case-insensitive), and false as
     * soon as one does.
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
