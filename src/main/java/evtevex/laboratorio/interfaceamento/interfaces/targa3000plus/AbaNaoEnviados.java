/*
 * Lists the requests not yet sent to the analyser and adds send paths for this equipment on top of
 * the inherited tab. If the selected port's listener reports rack sending, the constructor
 * replaces the inherited batch button with a Rack panel. The Rack button opens a rack dialog with
 * the listener's result timer stopped. Batch sending takes the requests picked in a dialog, queues
 * each matching table row on one listener and sends once. Single-row sending reads the row by
 * column title and splits the branch prefix off the code. Grouping merges rows that share request
 * code and tube by joining their exam text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000plus;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados
{
    /**
     * Keeps the constructor's frame so that lote can open its dialog on it.
     */
    private JFrame owner;
    private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
    JPanel panel_rack = new JPanel(new FlowLayout());

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip)
    {
    	super(parent, equip);
        owner = parent;

        ConfiguracaoSerial c = getConfiguracaoPortaSelecionada();
        // The cast requires the selected port's listener to be this package's InterfaceListener.
        InterfaceListener listener = (InterfaceListener)c.getInterfacementoListener();

        if(listener.isEnvioRack()) {
            // In rack mode the inherited batch button is taken off the panel, so rack sending is
            // the only send path this tab adds there.
            super.remove(buttonLote);
            this.configPanelRack();
        }
    }

    @Override
    protected void lote()
    {
        // Without this permission, or with no exams loaded, the method does nothing.
        if (Acesso.getAcesso(1001001003L)) {
        	if (exames != null && exames.size() > 0) {

        		ExameLote tela = new ExameLote(owner, exames,
        				this.getColIndice("C\u00f3digo"), this.getColIndice("Tubo"), this.getColIndice("Paciente"),
        				this.getColIndice("Exame"), this.getColIndice("Contador"), this.equipamento);
        		tela.setVisible(true);

        		@SuppressWarnings("rawtypes")
				ArrayList requisicoes = tela.getRequisicoes();

        		if (requisicoes != null && requisicoes.size() > 0) {
        			// Branch and interface come from the first returned request only, so one
        			// listener queues and sends the whole batch.
        			Object[] r = (Object[])requisicoes.get(0);
        			String fil_codigo = (String)r[this.getColIndice("C\u00f3digo")];
        			// The branch is the code's leading digits; with 2 digits, code "0112345" gives
        			// branch "01".
        			fil_codigo = fil_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());

        			String int_codigo = (String)r[this.getColIndice("Interface")];
        			ConfiguracaoSerial c = this.getConfiguracaoPorta(fil_codigo, int_codigo);
        			InterfaceListener listener = (InterfaceListener)c.getInterfacementoListener();

        			for (int i=0; i < requisicoes.size(); i++) {
        				Object[] req = (Object[])requisicoes.get(i);

        				String requisicao = req[this.getColIndice("C\u00f3digo")].toString();
        				String tubo = req[this.getColIndice("Tubo")].toString();
        				String mco_codigo = req[this.getColIndice("C\u00f3d. Mat.")].toString();

        				// Each table row whose code and tube match, ignoring case, queues one
        				// entry, using the exam and material from the dialog's request.
        				for (int j=0; j < this.tabelaExames.getRowCount(); j++) {
        					String requisicaoExame = this.tabelaExames.getValueAt(j, this.getColIndice("C\u00f3digo")).toString();
        					String tuboExame = this.tabelaExames.getValueAt(j, this.getColIndice("Tubo")).toString();

        					if (requisicao.equalsIgnoreCase(requisicaoExame) && tubo.equalsIgnoreCase(tuboExame))
        						listener.addRequisicaoLote(requisicao, tubo,
        								(String)req[this.getColIndice("Exame")], int_codigo, mco_codigo);
        				}
        			}

        			try {
        				// Sent once, after every request has been queued.
        				listener.enviarLote();
        			} catch (IOException e) {
        				// A failed send is printed and shown to the user.
        				e.printStackTrace();
        				ErrorLogger.mostraMensagem(this.parent, e.getMessage(), e.getStackTrace(), "AbaNaoEnviados (lote)");
        			}
        		}
        	}
        }
    }

    private void configPanelRack() {
        Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
        panel_rack.setBorder(b);

        ((FlowLayout)panel_rack.getLayout()).setVgap(0);
        ((FlowLayout)panel_rack.getLayout()).setHgap(0);

        // Small margins and a fixed size keep the button compact inside the titled border.
        buttonRack.setMargin(new Insets(2, 5, 2, 5));
        buttonRack.setPreferredSize(new Dimension(50, 20));
        panel_rack.add(buttonRack);

        // The rack panel sits at the west edge of the inherited header panel.
        jPanelHeader.add(panel_rack, BorderLayout.WEST);

        buttonRack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rack();
            }
        });
    }

    private void rack() {
        // The dialog receives column indices for every field it reads, plus this tab, so it can
        // work on the table rows.
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames,
                this.getColIndice("C\u00f3digo"), this.getColIndice("Paciente"), this.getColIndice("Exame"),
                this.getColIndice("Rack"), 
                this.getColIndice("Tubo"), this.getColIndice("Interface"),
                this.getColIndice("C\u00f3d. Mat."), false, this, this.getColIndice("Interface"),
                this.getColIndice("Cod. Apoiado"), this.getColIndice("Tubos Filhos"));

        ConfiguracaoSerial c = getConfiguracaoPortaSelecionada();
        InterfaceListener listener = (InterfaceListener)c.getInterfacementoListener();
        // The listener's result timer is stopped while the dialog is shown and restarted after
        // setVisible returns.
        listener.stopTimerResultado();
        tela.setVisible(true);
        listener.restarTimerResultado();
    }

    public void transmiteExames(int row, String exames) {
        // A negative row or an empty table sends nothing.
        if (row >= 0 && this.tabelaExames.getRowCount() > 0) {
            String req_codigo = (String)this.tabelaExames.getValueAt(row, this.getColIndice("C\u00f3digo"));
            String rec_codigo = (String)this.tabelaExames.getValueAt(row, this.getColIndice("Tubo"));
            String mco_codigo = (String)this.tabelaExames.getValueAt(row, this.getColIndice("C\u00f3d. Mat."));
            String pac_sexo = (String)this.tabelaExames.getValueAt(row, this.getColIndice("S"));
            String pac_idade = (String)this.tabelaExames.getValueAt(row, this.getColIndice("Ide"));
            String pac_nome = (String)this.tabelaExames.getValueAt(row, this.getColIndice("Paciente"));
            String pac_exames;

            // An empty exam list falls back to the exams in the row's Exame column.
            if (Funcoes.textoVazio(exames))
                pac_exames = (String)this.tabelaExames.getValueAt(row, this.getColIndice("Exame"));
            else
                pac_exames = exames;

            String hora = TempoUtil.getCurrentTime();
            String data = TempoUtil.getCurrentDateBr();
            String rackpos = (String)this.tabelaExames.getValueAt(row,this.getColIndice("Rack"));

            String fil_codigo = req_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String)this.tabelaExames.getValueAt(row, this.getColIndice("Interface"));

            // The code passed on has the branch digits removed; with 2 digits, "0112345" becomes
            // "12345" and the branch "01".
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            String urgencia = "";

            try {
                String resposta = this.equipamento.enviarRequisicao(
                        pac_nome, pac_sexo, pac_idade, data, hora, rackpos,
                        urgencia, fil_codigo, int_codigo, req_codigo,
                        mco_codigo, rec_codigo, pac_exames, "N");

                // The response is shown with 5000 when it starts with "Erro" and 10000 otherwise.
                if (resposta != null)
                    this.equipamento.novaMensagem(resposta,0,resposta.startsWith("Erro") ? 5000 : 10000);
            } catch (Exception ex) {
                // Any exception from sending is shown to the user instead of propagating.
                ErrorLogger.mostraMensagem(this.parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
            }
        }
    }

    /**
     * Merges rows of the same request code and tube, joining their exam text with spaces; it
     * empties the passed list as it goes.
     */
    protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException {
        Object[] temp = null, prox;
        String a, b, reqa, reca, racka, reqb, recb, rackb;
        ArrayList nova = new ArrayList();
        
        int exameRotina = this.getColIndice("Exame da Rotina");
        int codigo = this.getColIndice("C\u00f3digo");
        int tubo = this.getColIndice("Tubo");
        int exames = this.getColIndice("Exame");
        int material = this.getColIndice("C\u00f3d. Mat.");
        int rack = this.getColIndice("Rack");
        
        // When rotina validation is on, only rows marked as routine for today can be merged.
        if (equipamento.configuracao.getValidaRotinaExames()){
        	// Valida exames de rotina para cada requisicao
        	Calendar c = Calendar.getInstance();
        	// Calendar numbers days from 1 for Sunday to 7 for Saturday.
        	int diaAtual = c.get(Calendar.DAY_OF_WEEK);

        	// Atualiza coluna de exames de rotina
	        for (int i=0; i<lista.size(); i++){
	        	temp = (Object[])lista.get(i);
	        	String filial = ((String)temp[codigo]).substring(0,ParametrosGerais.getDigitosTuboFilial());
	        	// Each row's routine flag is set from the database for its branch, exam, material
	        	// and today's weekday.
	        	temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String)temp[exames],
	        			(String)temp[material],diaAtual));
	        }

	        temp = null;

	        // A non-routine row flushes any pending row and is added alone; a routine row joins a
	        // pending row with the same code and tube, or else flushes it and becomes the new
	        // pending row.
	        while (!lista.isEmpty()) {
	                prox = (Object[])lista.remove(0);

	                reqa = temp != null ? (String)temp[codigo] : "";
	                reca = temp != null ? (String)temp[tubo]: "";

	                reqb = (String)prox[codigo];
	                recb = (String)prox[tubo];

	                // Example: routine A/T1 "GLI", routine A/T1 "URE", non-routine A/T1 "HB"
	                // produce two rows, A/T1 "GLI URE" and A/T1 "HB".
	                if (!(Boolean)prox[exameRotina]){
	                	if (temp!=null) nova.add(temp.clone());
	                	nova.add(prox.clone());
	                	temp=null;
	                }
	                else if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
	                        a = (String) temp[exames];
	                        b = (String) prox[exames];
	                        temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
	                } else {
	                    if (temp != null)
	                        nova.add(temp.clone());
	                    temp = prox;
	                }
	        }

	        if (temp != null)
	            nova.add(temp.clone());

	        return nova;
        }

        // With fewer than two rows the same list is returned unchanged.
        if (lista.size() >= 2) {
            temp = (Object[])lista.remove(0);
            while (!lista.isEmpty()) {
                prox = (Object[])lista.remove(0);

                reqa = (String)temp[codigo];
                reca = (String)temp[tubo];
                racka = (String)temp[rack];

                reqb = (String)prox[codigo];
                recb = (String)prox[tubo];
                rackb = (String)prox[rack];

                // Only adjacent rows merge: A/T1, B/T1, A/T1 stay three rows, so the list must
                // already be ordered by code and tube.
                if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                        a = (String)temp[exames];
                        b = (String)prox[exames];
                        temp[exames] = new StringBuilder(a).append(" ").append(b).toString();

                        if (!Funcoes.textoVazio(racka))
                                temp[rack] = racka;

                        // A non-empty rack on the later row overrides the earlier one, so the last
                        // non-empty rack value wins.
                        if (!Funcoes.textoVazio(rackb))
                                temp[rack] = rackb;
                } else {
                    // Rows are added as array clones; the clone is a new array holding the same
                    // element references.
                    nova.add(temp.clone());
                    temp = prox;
                }
            }

            // The last pending row has no following row to flush it, so it is added here.
            nova.add(temp.clone());
            return nova;
        } else
            return lista;
    }
}
