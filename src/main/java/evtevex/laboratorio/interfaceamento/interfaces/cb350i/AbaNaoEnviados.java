package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Tab for exams not yet sent to this equipment. It adds a "Rack" button to the default header so a
 * rack position can be set for requisitions.
 */
public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
		// This runs after super returns, because buttonRack and panel_rack are only initialized
		// once the superclass constructor has finished.
		configPanelRack();
	}

	// Código para alterar o Rack escolhido para a requisição (setar o RACKPOS)
	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	JPanel panel_rack = new JPanel(new FlowLayout());

	private void configPanelRack() {
		Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
		panel_rack.setBorder(b);

		((FlowLayout) panel_rack.getLayout()).setVgap(0);
		((FlowLayout) panel_rack.getLayout()).setHgap(0);

		buttonRack.setMargin(new Insets(2, 5, 2, 5));
		buttonRack.setPreferredSize(new Dimension(50, 20));

		panel_rack.add(buttonRack);
		// Takes the WEST region of the header inherited from the default tab.
		jPanelHeader.add(panel_rack, BorderLayout.WEST);

		buttonRack.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				rack();
			}

		});
	}

	private void rack() {
		RequisicaoRack tela =
				new RequisicaoRack(
					parent,
					equipamento,
					exames,
					this.getColIndice("Código"),
					this.getColIndice("Paciente"),
					this.getColIndice("Exame"),
					this.getColIndice("Rack"),
					this.getColIndice("Tubo"),
					this.getColIndice("Interface"),
					this.getColIndice("Cód. Mat."),
					false,
					this);
		tela.setVisible(true);
	}

	/**
	 * <p>
	 * Método para transmitir um exame não enviado.
	 * </p>
	 * 
	 * @param row linha selecionada na tabela de exames.
	 * @param exames exame a ser transmitido, pode ser nulo.
	 *            caso seja nulo será pego o nome do exame na célula da linha.
	 */
	public void transmiteExames(int row, String exames) {
		// A negative row or an empty table sends nothing.
		if (row >= 0 && tabelaExames.getRowCount() > 0) {
			// Decifrando informações da célula.
			String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
			String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
			String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
			String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
			String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
			String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
			String pac_exames;
			if (Funcoes.textoVazio(exames)) {
				pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
			} else {
				pac_exames = exames;
			}

			// Dados complementares, não solicitados pela requisição.
			String hora = TempoUtil.getCurrentTime();
			String data = TempoUtil.getCurrentDateBr();
			String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
			// The first getDigitosTuboFilial() characters of "Código" are the branch and the rest
			// is the requisition. With 2 digits, "0412345" gives "04" and "12345". This line must
			// stay before the reassignment below, and the code needs at least that many
			// characters.
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
			req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
			String urgencia = "";

			try {
				String resposta =
						equipamento.enviarRequisicao(
							pac_nome, pac_sexo, pac_idade, data, hora, rackpos, urgencia,
							fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "N");

				if (resposta != null) {
					// A null response shows nothing. Responses starting with "Erro" pass 5000
					// instead of 10000 as the last argument.
					equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
				}
			} catch (Exception ex) {
				// Failures are shown to the user and not rethrown, so the caller always returns
				// normally.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
			}
		}
	}

	/**
	 * <p>
	 * Método para agrupar os exames que vierem da pesquisa de não enviados.
	 * </p>
	 * 
	 * @param lista lista de Objeto[] com todos os exames não enviados, de qualquer requisição.
	 * @return lista de Objeto[] com os exames da mesma requisição e material agrupados.
	 * @throws SQLException se ocorrer algum erro de banco de dados.
	 */
	protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException {
		// Merges only adjacent rows with the same "Código" and "Tubo" (ignoring case), joining
		// their exam names with a space, so input order matters. Both grouping paths drain the
		// given list. With routine checking off and fewer than two rows, the same list comes back
		// untouched.
		ArrayList nova = new ArrayList();
		int exameRotina = getColIndice("Exame da Rotina"),
			codigo = getColIndice("Código"),
			tubo = getColIndice("Tubo"),
			exames = getColIndice("Exame"),
			material = getColIndice("Cód. Mat."),
			rack = getColIndice("Rack");

		if (equipamento.configuracao.getValidaRotinaExames()) {

			// verificando os exames de rotina
			Calendar c = Calendar.getInstance();
			// Calendar weekday, 1 for Sunday through 7 for Saturday, checked against each exam's
			// routine days.
			int diaAtual = c.get(Calendar.DAY_OF_WEEK);

			Object[] temp;

			// Verificando se o exame é de rotina, para não juntar com outras.
			for (int i = 0; i < lista.size(); i++) {
				temp = (Object[]) lista.get(i);
				String filial = ((String) temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
				// The flag is stored in the row itself and read back as a Boolean in the loop
				// below.
				temp[exameRotina] =
						new Boolean(BDUtil.verificaDiaDeRotina(
							filial, (String) temp[exames],
							(String) temp[material],
							diaAtual));
			}

			// acertar e agrupar os exames de mesma requisição com o mesmo pedido
			temp = null;

			while (!lista.isEmpty()) {
				Object[] prox = (Object[]) lista.remove(0);
				String reqa = (temp != null ? (String) temp[codigo] : "");
				String reca = (temp != null ? (String) temp[tubo] : "");
				String reqb = (String) prox[codigo];
				String recb = (String) prox[tubo];

				// verificando se o exame é ou não de rotina
				if (!((Boolean) prox[exameRotina]).booleanValue()) {
					if (temp != null) {
						nova.add(temp.clone());
					}
					nova.add(prox.clone());
					temp = null;
					continue;
				}

				// For example, exams "GLI" and "URE" on the same requisition and tube become "GLI
				// URE".
				if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
					String a = (String) temp[exames];
					String b = (String) prox[exames];
					temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
				} else {
					if (temp != null) {
						nova.add(temp.clone());
					}
					// The row becomes the group head and is changed in place as later exams join.
					// A clone is stored when the group is flushed.
					temp = prox;
				}
			}
			if (temp != null) {
				nova.add(temp.clone());
			}

			return nova;
		}

		// Agrupamento padrão.
		// precisa de mais de um exame
		if (lista.size() >= 2) {
			Object[] temp = (Object[]) lista.remove(0);

			while (!lista.isEmpty()) {
				Object[] prox = (Object[]) lista.remove(0);
				String reqa = (String) temp[codigo];
				String reca = (String) temp[tubo];
				String racka = (String) temp[rack];
				String reqb = (String) prox[codigo];
				String recb = (String) prox[tubo];
				String rackb = (String) prox[rack];
				if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
					String a = (String) temp[exames];
					String b = (String) prox[exames];
					temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
					// A non-empty rack from the later row overrides the earlier one. Racks "3" and
					// "" keep "3", while "3" and "5" give "5".
					if (!Funcoes.textoVazio(racka)) {
						temp[rack] = racka;
					}
					if (!Funcoes.textoVazio(rackb)) {
						temp[rack] = rackb;
					}
				} else {
					nova.add(temp.clone());
					temp = prox;
				}
			}
			nova.add(temp.clone());
			return nova;
		}

		// Zero or one row needs no grouping.
		return lista;
	}

}
