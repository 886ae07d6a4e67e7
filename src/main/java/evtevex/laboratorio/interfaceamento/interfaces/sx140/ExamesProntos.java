/*
 * Provides the ready-exams tab for this equipment, which sends a table row's exam to the
 * instrument and resends exams picked for repetition. Both flows read patient and sample data from
 * tabelaExames by column title through getColIndice. Each flow then asks for a rack position in
 * DialogRackPriori and calls equipamento.enviarRequisicao only when the user pressed Enviar. The
 * dialog's getters are read right after it is shown, and both stay null unless Enviar was clicked.
 * isRackPosicaoValida separately checks a rack position against a size read through BDUtil.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ExamesProntos extends AbaDefaultProntos {

	//--------------------- Constantes ---------------------

	public static final String PRIORIDADE_ROUTINE = "R";
	/**
	 * Priority codes sent to the equipment; the dialog's only send button sets PRIORIDADE_ROUTINE.
	 */
	public static final String PRIORIDADE_STAT = "M";

	//--------------------- Construtor ---------------------

	public ExamesProntos(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	//--------------------- Métodos Sobrescritos ---------------------

	@SuppressWarnings("unchecked")
	public void transmiteExames(int row) {
		// A negative row or an empty table means there is nothing to send.
		if ((row < 0) || (tabelaExames.getRowCount() <= 0))
			return;

		try {

			String req_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Código"));
			// With guide grouping enabled, the Multiguia column replaces Código as the request
			// code.
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				req_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Multiguia"));
			}
			String rec_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Tubo"));
			String mco_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Cód. Mat."));
			String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
			String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
			String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));

			String pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));

			// The first two characters of the request code are taken as the branch code, e.g.
			// "0112345" gives "01"; a shorter code throws and is reported by the catch below.
			String fil_codigo = req_codigo.substring(0,2);
			String xml_valores = (String) tabelaExames.getValueAt(row, getColIndice("Valores"));
			String rack = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
			String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));

			// A rack position stored in the row's XML values overrides the Rack column; if the key
			// is absent, rack becomes null and the dialog opens with an empty field.
			if (xml_valores != null){
				Map <String, Object> valores = StringUtil.getMapDeXML(xml_valores);
				rack = (String)valores.get("rack_position");
			}

			DialogRackPriori dlg = new DialogRackPriori(rack);
			DialogUtil.centerAndShow(dlg,true,true);
			String prioridade = dlg.getPrioridadeEscolhida();
			rack = dlg.getRackDigitada();
			// A null priority means the dialog was cancelled or closed, so nothing is transmitted.
			if (prioridade != null){	//Clicou em Enviar

				StringUtil.removeZerosEsquerda(rack.substring(2));
				StringUtil.removeZerosEsquerda(rack.substring(0,2));

				String hora = TempoUtil.getCurrentTime();
				String data = TempoUtil.getCurrentDateBr();

				//Transmite o exame para o equipamento
				String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, 
				                 int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "A");

				// The equipment reply is shown as a message; replies starting with "Erro" get the
				// smaller duration argument.
				if (resposta != null)
					equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
				
			}// if prioridade != null

		}catch(Exception ex){
			// Any failure, including a cast or substring error on a malformed row, is shown to the
			// user instead of propagating.
			ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
		}
	}


	//--------------------- Classe Interna para Diálogo ---------------------

	class DialogRackPriori extends JDialog {

		//Área central do painel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		//Área dos botões
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		/**
		 * Integer-only field four columns wide, holding the rack position.
		 */
		JTextField fieldRack = new TTextField(4, TTextField.INTEIRO);
		JButton botaoRoutine = new BotaoNavegavel(" Enviar ", 'R');
		JButton botaoCancelar = new BotaoNavegavel("Cancelar", 'C');
		JLabel labelRack = new JLabel("Digite a posição na rack:");
		/**
		 * Both stay null until Enviar is clicked, so Cancelar or closing the window reads as "do
		 * not send".
		 */
		String prioridade = null;
		String rack = null;

		/**
		 * A previous rack value is pre-filled and selected so that typing replaces it.
		 */
		public DialogRackPriori(String rack_anterior) {
			super();
			if (rack_anterior != null){
				fieldRack.setText(rack_anterior);
				fieldRack.selectAll();
			}

			// Fixed, non-resizable size that fits one label row plus the button row.
			this.setPreferredSize(new Dimension(215,90));
			this.setSize(new Dimension(215,90));
			this.setTitle("Repetição de exame");
			this.setResizable(false);

			fieldRack.setPreferredSize(new Dimension(40,21));

			buttonPanel.add(botaoRoutine);
			buttonPanel.add(botaoCancelar);

			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0; c.gridy = 0; c.gridheight = 1; c.gridwidth = 1;
			c.weightx = 0.0; c.weighty = 0.0;
			mainPanel.add(labelRack, c);

			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,5,0,0);
			mainPanel.add(fieldRack, c);

			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0; c.gridy = 1; c.gridwidth = 2;
			c.ipadx = 0;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0,0,0,0);
			mainPanel.add(buttonPanel, c);

			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(mainPanel, BorderLayout.CENTER);

			//Listeners
			fieldRack.addActionListener(new ActionListener(){
				// Enter in the rack field only moves focus, so it does not submit the dialog by
				// itself.
				public void actionPerformed(ActionEvent e) {
					fieldRack.transferFocus();				
				}
			});
			botaoRoutine.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					prioridade = PRIORIDADE_ROUTINE;
					// Pads the typed text to four characters with '0' before storing it, then
					// closes the dialog.
					rack = StringUtil.preencheString(fieldRack.getText(), 4, '0', 1);
					dispose();
				}
			});
			botaoCancelar.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});

		}

		public String getPrioridadeEscolhida(){
			return prioridade;
		}

		public String getRackDigitada(){
			return rack;
		}
	} //FIM DA CLASSE INTERNA

	/**
	 * Returns true only when 1 <= valor <= the rack size held in the database, e.g. size "10": "0"
	 * is false, "10" is true, "11" is false. A missing size gives false, and a non-numeric value
	 * throws NumberFormatException.
	 */
	public static boolean isRackPosicaoValida(String fil_codigo, String int_codigo, String codigo, String valor) throws SQLException {
		System.out.println("Check rack - " + TempoUtil.getCurrentMoment());
		String tamanho = BDUtil.getRackValor(fil_codigo, int_codigo, codigo);
		if (tamanho == null)
			return false;
		return ((Integer.parseInt(valor)>0) && (Integer.parseInt(valor)<=Integer.parseInt(tamanho)));
	}

	/** Envia novamente ao equipamento os exames selecionados para repetição. */
	@SuppressWarnings({ "unchecked", "unused" })
	public void repetirExame() {
		// Without a selected row there is nothing to repeat.
		int row = tabelaExames.getSelectedRow();
		if (row < 0) return;

		// Works on a shallow copy of the requisition's rows, so later reassignment and filtering
		// do not touch the list held by the tab.
		ArrayList requisicaoExames = getRequisicaoExames(row,exames);
		requisicaoExames = (ArrayList)requisicaoExames.clone();

		//Quando a requisição tem multiexames selecionar apenas a que vai ser repetida
		if (requisicaoExames.size() > 1) {
			// With several rows, the user chooses the exams to repeat in SelecionaExame.
			SelecionaExame tela = new SelecionaExame(equipamento,requisicaoExames,colunas,colunasVisiveis,colunasOcultas);
			tela.setVisible(true);
			requisicaoExames = tela.getRequisicaoExames();
		} else { //Verificar se o exame é desmembrado
			// For a single row, the selection screen opens only when the database marks the exam
			// as split; the branch code here uses getDigitosTuboFilial characters.
			Object[] exame = (Object[])requisicaoExames.get(0);
			String aux = (String)exame[getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				aux = (String)exame[getColIndice("Multiguia")];
			}
			String fil_codigo = aux.substring(0,ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String)exame[getColIndice("Interface")];
			String exa_codigo = (String)exame[getColIndice("Exame")];
			String mco_codigo = (String)exame[getColIndice("Cód. Mat.")];

			try {
				if (BDUtil.isExameDesmembrado(fil_codigo,int_codigo,exa_codigo,mco_codigo)) {
					SelecionaExame tela = new SelecionaExame(equipamento,requisicaoExames,colunas,colunasVisiveis,colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();
				}
			} catch (SQLException e) {
				// On a database error the check is skipped and the unfiltered row list is used.
				e.printStackTrace();
			}
		}

		// FLUXO DA ANALISE: 1) pegar a requisicao exame q foi selecionada p/ repetir e comparar com a lista de exames prontos p/ envio
		// 2) se encontrar a requisicao nos exames prontos conferir por desmembrado, caso não seja desmembrado conferir pela propriedade
		// Sit = R (repetir) e colocar na lista de exames para repetição. se for desmembrado e o exame tiver situacao = R enviar a
		// propriedade "Exame" do map para lista de exames para repetição.
		// 3) no fim da analise de todos os exames enviar a lista de exames para repetição ao equipamento e recarregar
		// as linhas envolvidas na tabela

		String exames = " ";// exames para repetir
		// Indexes of tabelaExames rows that matched, reloaded after sending.
		ArrayList<Integer> linhas = new ArrayList<Integer>(); // linhas que serão modificadas na tabela exames prontos
		// A row is matched when request code, exam and material code all match case-insensitively,
		// with the request code taken from Multiguia when grouping is on.
		for (int i=0; i< requisicaoExames.size(); i++) {
			Object[] linhaRepeticao = (Object[])requisicaoExames.get(i);
			String reqRepetir = (String)linhaRepeticao[getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				reqRepetir = (String)linhaRepeticao[getColIndice("Multiguia")];
			}
			String exaRepetir = (String)linhaRepeticao[getColIndice("Exame")];
			String matRepetir = (String)linhaRepeticao[getColIndice("Cód. Mat.")];
			for (int j=0; j<tabelaExames.getRowCount(); j++) {
				Object[] linhaProntos = tabelaExames.getRow(j);
				String reqPronto = (String)linhaProntos[getColIndice("Código")];
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					reqPronto = (String)linhaProntos[getColIndice("Multiguia")];
				}
				if (reqRepetir.equalsIgnoreCase(reqPronto)) {
					String exaPronto = (String)linhaProntos[getColIndice("Exame")];
					String matPronto = (String)linhaProntos[getColIndice("Cód. Mat.")];
					if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
						ArrayList desmembrado = null;
						try{
							// The last element of the row array is expected to be the split-exam
							// list; anything else, such as a String, fails the cast and is treated
							// as not split.
							desmembrado = (ArrayList)linhaRepeticao[linhaRepeticao.length - 1];
						}catch(Exception e){
							desmembrado = null;// nao havia a propriedade de exame desmembrado
						}
						if (desmembrado != null) { //so concatena os exames desmembrados com sit == repetir
							for (int k=0; k<desmembrado.size(); k++) {
								Object[] exame = (Object[])desmembrado.get(k);
								// In each split entry the last element is its situation and
								// element 1 is the exam code appended to the list.
								String situacao = (String)exame[exame.length-1];
								if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR))
									exames = exames + exame[1] + " ";
							}
							linhas.add(j);
						} else {
							// A whole exam is included when marked for repetition, or when it is
							// the only row and is still marked ready.
							String sit = (String)linhaRepeticao[getColIndice("Sit")];
							if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) ||
								(requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))) {// no caso de ser um exame so verificar se esta como repeticao ou pronto
								exames = exames + exaPronto + " ";
								linhas.add(j);
							}
						}
					}
				}
			}
		}

		// exames starts as " ", so it is trimmed to detect whether anything matched.
		if (exames.trim().length() > 0) {

			try {

				// Patient and sample data come from the first matched row.
				String req_codigo = (String)tabelaExames.getValueAt(linhas.get(0),getColIndice("Código"));
				String rec_codigo = (String)tabelaExames.getValueAt(linhas.get(0),getColIndice("Tubo"));
				String mco_codigo = (String)tabelaExames.getValueAt(linhas.get(0),getColIndice("Cód. Mat."));
				String pac_sexo = (String)tabelaExames.getValueAt(linhas.get(0),getColIndice("S"));
				String pac_idade = (String)tabelaExames.getValueAt(linhas.get(0),getColIndice("Ide"));
				String pac_nome = (String)tabelaExames.getValueAt(linhas.get(0),getColIndice("Paciente"));
				String rack = (String)tabelaExames.getValueAt(linhas.get(0),getColIndice("Rack"));
				String hora = TempoUtil.getCurrentTime();
				String data = TempoUtil.getCurrentDateBr();
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					// With grouping enabled, the request code comes from "Código Temp." instead.
					req_codigo = (String)tabelaExames.getValueAt(linhas.get(0),getColIndice("Código Temp."));
				}

				DialogRackPriori dlg = new DialogRackPriori(rack);
				DialogUtil.centerAndShow(dlg,true,true);
				String  prioridade = dlg.getPrioridadeEscolhida();
				rack = dlg.getRackDigitada();
				if (prioridade != null){	//Clicou em Enviar

					StringUtil.removeZerosEsquerda(rack.substring(2));
					StringUtil.removeZerosEsquerda(rack.substring(0,2));

					// Splits the request code at getDigitosTuboFilial characters, e.g. with 2
					// digits "0112345" gives branch "01" and request "12345".
					String fil_codigo = req_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
					String int_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Interface"));
					req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
					// transmitir para o equipamento os exames para repetir
					String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, 
                  null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames.trim(), 
                  "A");
					if (resposta != null)
						equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);

					// Only the affected rows are reloaded, then the panel is revalidated and
					// repainted.
					for(Integer i : linhas) {
						reloadLinha(i);
					}

					this.revalidate();
					this.repaint();
				}// if prioridade != null

			}catch(Exception ex){
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}

}//Fim da Classe
