/*
 * Runs on its own thread to send a batch of selected exam entries to a rack-based instrument. It
 * groups the entries, records each group's rack in the database and in the tab's table, and then
 * starts the instrument transmission. The instrument listener comes from the serial configuration
 * matched to the first entry's branch prefix and interface code. The caller's list is emptied as
 * it is read. Every registered EnvioRackListener gets envioFinalizado when run ends, including
 * when the list was empty or a step failed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.sql.Statement;
import java.util.ArrayList;

/**
 * Thread encarregada de enviar os exames, gerando a requisicao e atualizando a tabela e o BD
 */


class ThreadEnvio extends Thread
{

    /**
     * Raw list of Object[] entries read by position: 0 is the full code (branch prefix plus
     * request), 2 the exam text, 3 the rack, 4 the tube and 5 the interface code.
     */
    private ArrayList requisicoes;
    private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();
    /**
     * Column positions in the tab's table, used to find each entry's row and to write its rack
     * back.
     */
    private int indexRequisicao;
    private int indexRack;
    private int indexTubo;
    private int indexInterface;
    private PanelAbaAbstrata aba;

    /**
     * When true, rows are recorded with situation 5 instead of 0.
     */
    private boolean repeticao;

    public void addEnvioRackListener(EnvioRackListener listener)
    {
        // Adding the same listener twice has no effect, so it is notified once per send.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeEnvioRackListener(EnvioRackListener listener)
    {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public ThreadEnvio(ArrayList requisicoes, int indexRequisicao, int indexRack, int indexTubo , int indexInterface, PanelAbaAbstrata aba, boolean repeticao)
    {
        this.requisicoes    = requisicoes;
        this.indexRequisicao= indexRequisicao;
        this.indexRack      = indexRack;
        this.indexTubo      = indexTubo;
        this.aba            = aba;
        this.indexInterface = indexInterface;
        this.repeticao      = repeticao;
        
    }



    @Override
    public void run()
    {

        // Nothing to send, but listeners are still notified so the finish signal is given on every
        // path.
        if (requisicoes.size() == 0)
        {
            for (EnvioRackListener l : listeners)
                l.envioFinalizado();
            return;
        }

        Object[] reqPrimeira = (Object[]) requisicoes.get(0);

        String fil_codigo = (String) reqPrimeira[0];
        // The branch prefix is the first getDigitosTuboFilial characters; with 2 digits, "0112345"
        // gives "01".
        fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        
        String int_codigo = (String) reqPrimeira[5];
        ConfiguracaoSerial c = aba.getConfiguracaoPorta(fil_codigo, int_codigo);
        InterfaceListener listener = (InterfaceListener) c.getInterfacementoListener();

        ArrayList reqs = new ArrayList();
        // From here on, entries are removed from the caller's list, which is empty when grouping
        // ends.
        Object[] reqOld = (Object[]) requisicoes.remove(0);
        String exames = reqOld[2].toString();
        int contExames = 1;
        
        while (requisicoes.size() > 0)
        {
            Object[] req = (Object[]) requisicoes.remove(0);

            // mesma requisicao
            if (reqOld[0].toString().equalsIgnoreCase(req[0].toString()) && reqOld[3].toString().equalsIgnoreCase(req[3].toString()))
            {
                exames += " " + req[2].toString();
                contExames++;

                // On a match the joined exams are queued at once, and work continues on a copy
                // with blank exams; the copy keeps later edits from changing the array already
                // queued.
                reqOld[2] = exames;
                reqs.add(reqOld);
                Object[] reqTemp = new Object[reqOld.length];
                for (int i = 0; i < reqOld.length ; i++)
                {
                    reqTemp[i] = reqOld[i];
                }
                reqOld = reqTemp;
                reqOld[2] = "";
                exames = "";
                contExames = 0;
            }

            // nao estao na mesma requisicao
            else
            {
                // A different code or rack queues the current entry, and the new one becomes
                // current.
                reqOld[2] = exames;
                reqs.add(reqOld);
                reqOld = req;
                exames = req[2].toString();
                contExames = 1;
            }

        }

        reqOld[2] = exames;
        // The last entry is kept only if it still has exam text; the text is blank when the loop
        // ended right after a match.
        if (!Funcoes.textoVazio(exames))
            reqs.add(reqOld);

        try
        {
            Statement st = Conexao.getStatement();

            while (reqs.size() > 0)
            {
                Object[] requisicao = (Object[]) reqs.remove(0);

                String   req    = requisicao[0].toString();
                String   rec    = requisicao[4].toString();

                // Finds the first table row whose request and tube columns match the entry; any
                // later matching rows are left untouched.
                for (int row = 0; row < aba.getRowCount(); row++)
                {
                    String reqNew = aba.getValueAt(row, indexRequisicao).toString();
                    String recNew = aba.getValueAt(row, indexTubo).toString();

                    if (!req.equalsIgnoreCase(reqNew) || !rec.equalsIgnoreCase(recNew))
                        continue;

                    // Branch and request code come from the row's Código value, not from the
                    // entry, split at the same prefix length.
                    fil_codigo  = (String) aba.getValueAt(row, aba.getColIndice("Código"));
                    String req_codigo   = fil_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                    fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String mco_codigo   = (String) aba.getValueAt(row, aba.getColIndice("Cód. Mat."));
                    String rec_codigo   = (String) aba.getValueAt(row, aba.getColIndice("Tubo"));

                    // Stores the entry's rack from position 3.
                    BDUtil.setExmSituacaoRackTubo(st, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, repeticao ? 5 : 0, (String) requisicao[3]);
                    aba.setValueAt(requisicao[3], row, indexRack);
                    break;
                }                
            }
            Conexao.fecharStatement(st);

            Conexao.arquivaSQL();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        // fazer o envio ao equipamento
        try
        {
            // Transmission starts even if the database step threw, because that exception is only
            // printed; the thread then pauses 500 ms before notifying listeners.
            listener.iniciarTransmissaoRack(aba);
            sleep(500);
        }

        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        

        for (EnvioRackListener l : listeners)
            l.envioFinalizado();
        
    }

    



    private boolean verificaRequisicaoTransmitida(String requisicao)
    {
        for (int j = 0; j < aba.getRowCount(); j++)
        {
            String requisicaoExame = aba.getValueAt(j, indexRequisicao).toString();
            if (requisicao.equalsIgnoreCase(requisicaoExame))
                return false;
        }
        return true;
    }
}
