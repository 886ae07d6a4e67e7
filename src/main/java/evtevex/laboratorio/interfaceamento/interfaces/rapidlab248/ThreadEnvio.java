/*
 * Background worker that writes the rack chosen for each collected entry to the database and to
 * the tab's table, then tells its listeners it is done. run first folds neighbouring entries that
 * share requisition code and rack. For each folded row it finds the first tab row with the same
 * code and tube, updates that exam's situation and rack through BDUtil and sets the rack cell. The
 * entry list belongs to the caller and is emptied here. Listeners are notified on every path,
 * including an empty list or a failure.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab248;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.sql.Statement;
import java.util.ArrayList;

class ThreadEnvio extends Thread {
	private ArrayList requisicoes;
	/**
	 * Listeners are checked for duplicates when added, so each is notified once per run.
	 */
	private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();
    private int indexRequisicao, indexRack, indexTubo, indexInterface;
    private PanelAbaAbstrata aba;
    private boolean repeticao;

    public void addEnvioRackListener(EnvioRackListener listener) {
    	if (!listeners.contains(listener))
    		listeners.add(listener);
    }

    public void removeEnvioRackListener(EnvioRackListener listener) {
    	if (listeners.contains(listener))
    		listeners.remove(listener);
    }

    
    public ThreadEnvio(ArrayList requisicoes, int indexRequisicao, int indexRack, int indexTubo, int indexInterface, PanelAbaAbstrata aba, boolean repeticao) {
        this.requisicoes   = requisicoes;
        this.indexRequisicao = indexRequisicao;
        this.indexRack       = indexRack;
        this.indexTubo       = indexTubo;
        this.aba             = aba;
        this.indexInterface  = indexInterface;
        this.repeticao      = repeticao;
    }

    public void run() {
        // An empty list still notifies the listeners, so the dialog closes.
        if (requisicoes.size() == 0) {
        	for (EnvioRackListener l : listeners)
        		l.envioFinalizado();
            return;
        }

        // The port configuration comes from the first entry's filial prefix and its interface code
        // in column 5.
        Object r[]        = (Object[])requisicoes.get(0);
        String fil_codigo = (String)r[indexRequisicao];
        fil_codigo        = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String int_codigo = (String)r[5];

        ConfiguracaoSerial c = aba.getConfiguracaoPorta(fil_codigo, int_codigo);
        InterfaceListener listener = (InterfaceListener)c.getInterfacementoListener();

        ArrayList reqs    = new ArrayList();
        Object reqOld[]   = (Object[])requisicoes.remove(0);
        String exames     = reqOld[2].toString();
        int contExames    = 1;
        
        // Only neighbouring entries are compared. A pair with the same code and rack is emitted at
        // once with both exam names, and a copy with blank exams carries on. A change of key emits
        // the pending row even when its exam text is blank: A and B on one rack followed by C
        // elsewhere give the rows "A B", "" and "C".
        while (requisicoes.size() > 0) {
            Object req[] = (Object[])requisicoes.remove(0);
            if (reqOld[0].toString().equalsIgnoreCase(req[0].toString()) && reqOld[3].toString().equalsIgnoreCase(req[3].toString())) {
                exames += " " + req[2].toString();
                contExames ++;
                reqOld[2] = exames;
                reqs.add(reqOld);
                // A fresh array is needed because the emitted array is already in reqs and must
                // keep its exam text.
                Object reqTemp[] = new Object[reqOld.length];
                for (int i=0; i<reqOld.length; i++) {
                    reqTemp[i] = reqOld[i];
                }
                reqOld = reqTemp;
                reqOld[2] = "";
                exames = "";
                contExames = 0;
            }
            else {
                reqOld[2] = exames;
                reqs.add(reqOld);
                reqOld = req;
                exames = req[2].toString();
                contExames = 1;
            }
        }

        // The last row is kept only if its exam text is not blank.
        reqOld[2] = exames;
        if (!Funcoes.textoVazio(exames))
        	reqs.add(reqOld);

        try {
            Statement st = Conexao.getStatement();

            // The update reads only the code, tube and rack of each row; the exam text built above
            // is not used here.
            while (reqs.size() > 0) {
                Object requisicao[] = (Object[]) reqs.remove(0);

                String req = requisicao[0].toString();
                String rec = requisicao[4].toString();

                // Only the first tab row matching both code and tube is updated.
                for (int row = 0; row < aba.getRowCount(); row++) {
                    String reqNew = aba.getValueAt(row, indexRequisicao).toString();
                    String recNew = aba.getValueAt(row, indexTubo).toString();

                    if (req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {
                        // The Código cell is split into the filial prefix and the requisition
                        // remainder; with 2 filial digits, 01123456 gives 01 and 123456.
                        fil_codigo        = (String) aba.getValueAt(row, aba.getColIndice("Código"));
                        String req_codigo = fil_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                        fil_codigo        = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String mco_codigo = (String) aba.getValueAt(row, aba.getColIndice("Cód. Mat."));
                        String rec_codigo = (String) aba.getValueAt(row, aba.getColIndice("Tubo"));
                        // Situation 5 is written when repeticao is set, otherwise 0.
                        BDUtil.setExmSituacaoRackTubo(st, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, repeticao ? 5 : 0, (String)requisicao[3]);
                        aba.setValueAt(requisicao[3], row, indexRack);
                        break;
                    }
                }
            }
            Conexao.fecharStatement(st);

            Conexao.arquivaSQL();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        for (EnvioRackListener l : listeners)
    		l.envioFinalizado();
    }

    private boolean verificaRequisicaoTransmitida(String requisicao) {
        for (int j = 0; j < aba.getRowCount(); j++) {
            String requisicaoExame = aba.getValueAt(j, indexRequisicao).toString();
            if (requisicao.equalsIgnoreCase(requisicaoExame))
                return false;
        }
        return true;
    }
}
