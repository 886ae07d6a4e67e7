/*
 * Tab of exams not yet sent for a rack-based instrument, with a Lote button that opens a dialog
 * bound to the selected port's listener. Rows pass through agrupaExamesMesmaRequisicao, which
 * merges adjacent rows of the same request and tube into one row with space-separated exams.
 * transmiteExames sends one table row through the equipment. transmiteRequisicao finds a sample by
 * filial, request and tube codes, split tubes included, and sends it with a rack position through
 * the port's listener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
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

public class AbaExamesNaoEnviadosRack extends AbaDefaultNaoEnviados {

	private JButton buttonRack = new BotaoNavegavel("Lote", 'o');

	JPanel panel_rack = new JPanel(new FlowLayout());

	public AbaExamesNaoEnviadosRack(JFrame parent,
			AbstractInterfaceamento equip) {

		super(parent, equip);

		configPanelRack();
	}

	private void configPanelRack() {

		Border b = ComponenteFactory.novoTitledEtchedBorder("Lote");

		panel_rack.setBorder(b);

		((FlowLayout) panel_rack.getLayout()).setVgap(0);

		((FlowLayout) panel_rack.getLayout()).setHgap(0);

		buttonRack.setMargin(new Insets(2, 5, 2, 5));

		buttonRack.setPreferredSize(new Dimension(50, 20));

		panel_rack.add(buttonRack);

		// The lote panel goes on the west side of the header inherited from the base tab.
		jPanelHeader.add(panel_rack, BorderLayout.WEST);

		buttonRack.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				rack();
			}
		});
	}

	private void rack() {

		// The selected port's listener must be an InterfaceListener, or the cast in the next call
		// throws ClassCastException.
		ConfiguracaoSerial c = getConfiguracaoPortaSelecionada();

		RequisicaoOdbc tela = new RequisicaoOdbc(parent, equipamento,
				(InterfaceListener) c.getInterfacementoListener(), this);

		tela.setVisible(true);
	}

	public void transmiteExames(int row, String exames) {

		// Does nothing for a negative row or an empty table.
		if (row >= 0 && tabelaExames.getRowCount() > 0) {

			String req_codigo = (String) tabelaExames
					.getValueAt(row, getColIndice("Código"));

			String rec_codigo = (String) tabelaExames
					.getValueAt(row, getColIndice("Tubo"));

			String mco_codigo = (String) tabelaExames
					.getValueAt(row, getColIndice("Cód. Mat."));

			String pac_sexo = (String) tabelaExames
					.getValueAt(row, getColIndice("S"));

			String pac_idade = (String) tabelaExames
					.getValueAt(row, getColIndice("Ide"));

			String pac_nome = (String) tabelaExames
					.getValueAt(row, getColIndice("Paciente"));

			String data = (String) tabelaExames
					.getValueAt(row, getColIndice("Data"));

			String pac_exames;

			// An empty exames argument means the row's own Exame column is sent, so a caller can
			// pass a merged or split exam list in its place.
			if (Funcoes.textoVazio(exames))
				pac_exames = (String) tabelaExames.getValueAt(row,
						getColIndice("Exame"));
			else
				pac_exames = exames;

			// The send time is the current clock time, not the row's Hora column.
			String hora = TempoUtil.getCurrentTime();

			String rackpos = (String) tabelaExames
					.getValueAt(row, getColIndice("Rack"));

			// Código holds the filial digits and then the request, so the filial must be cut
			// before req_codigo is reassigned; with 2 filial digits, "01123456" gives filial "01"
			// and request "123456".
			String fil_codigo = req_codigo.substring(0,
					ParametrosGerais.getDigitosTuboFilial());

			String int_codigo = (String) tabelaExames.getValueAt(row,
					getColIndice("Interface"));

			req_codigo = req_codigo.substring(ParametrosGerais
					.getDigitosTuboFilial());

			String urgencia = "";

			try {

				String resposta = equipamento.enviarRequisicao(pac_nome,
						pac_sexo, pac_idade, data, hora, rackpos, urgencia,
						fil_codigo, int_codigo, req_codigo, mco_codigo,
						rec_codigo, pac_exames, "N");

				// A response starting with "Erro" is shown for 5 seconds and any other for 10; a
				// null response shows nothing.
				if (resposta != null)
					equipamento.novaMensagem(resposta, 0,
							resposta.startsWith("Erro") ? 5 * 1000 : 10 * 1000);

			} catch (Exception ex) {

				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex
						.getStackTrace(), "AbaDefaultNaoEnviados (152)");
			}
		}
	}

	@Override
	protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista)
			throws SQLException {

		ArrayList nova = new ArrayList();

		final int exameRotina = getColIndice("Exame da Rotina");

		final int codigo = getColIndice("Código");

		final int tubo = getColIndice("Tubo");

		final int exames = getColIndice("Exame");

		final int material = getColIndice("Cód. Mat.");

		final int rack = getColIndice("Rack");

		// With routine validation on, each row is first flagged with whether today's weekday is a
		// routine day for its exam and material at its filial, and only then merged.
		if (equipamento.configuracao.getValidaRotinaExames()) {

			Calendar c = Calendar.getInstance();

			int diaAtual = c.get(Calendar.DAY_OF_WEEK);

			for (int i = 0; i < lista.size(); i++) {

				Object[] temp = (Object[]) lista.get(i);

				String filial = ((String) temp[codigo]).substring(0,
						ParametrosGerais.getDigitosTuboFilial());

				temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(
						filial, (String) temp[exames],
						(String) temp[material], diaAtual));
			}

			Object[] temp = null;

			while (!lista.isEmpty()) {

				Object[] prox = (Object[]) lista.remove(0);

				String reqa = temp != null ? (String) temp[codigo] : "";

				String reca = temp != null ? (String) temp[tubo] : "";

				String reqb = (String) prox[codigo];

				String recb = (String) prox[tubo];

				// A row outside its routine day is never merged: the pending row is flushed, the
				// row is added alone, and merging starts again with the next row.
				if ((Boolean) prox[exameRotina] == false) {

					if (temp != null)
						nova.add(temp.clone());

					nova.add(prox.clone());

					temp = null;

					continue;
				}

				// Only adjacent rows with the same request and tube merge:
				// (A,1,GLI),(A,1,URE),(B,1,HB) become (A,1,"GLI URE") and (B,1,HB), while equal
				// keys that are not adjacent stay apart.
				if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {

					String a = (String) temp[exames];

					String b = (String) prox[exames];

					temp[exames] = new StringBuilder(a).append(" ").append(b)
							.toString();

				} else {

					if (temp != null)
						nova.add(temp.clone());

					temp = prox;
				}
			}

			// Rows are added as clones, and the input list ends up empty.
			if (temp != null)
				nova.add(temp.clone());

			return nova;
		}

		// Without routine validation, a list of fewer than two rows is returned as the same list,
		// unchanged.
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

					temp[exames] = new StringBuilder(a).append(" ").append(b)
							.toString();

					// The merged row keeps the rack of the latest merged row that has one, so a
					// later non-empty rack replaces an earlier one.
					if (!Funcoes.textoVazio(racka))

						temp[rack] = racka;

					if (!Funcoes.textoVazio(rackb))
						temp[rack] = rackb;

				} else {

					nova.add(temp.clone());

					temp = prox;
				}
			}

			nova.add(temp.clone());

			return nova;

		} else
			return lista;
	}

	public void transmiteRequisicao(final String fil_codigo,
			final String req_codigo, final String rec_codigo,
			final String rackPos) throws SQLException {

		boolean naoLocalizada = true;

		// Builds the sample key from the filial, request and tube codes, each passed through
		// preencheZero with its configured width, so it can be compared with the row keys built
		// below.
		StringBuilder req = new StringBuilder();

		req.append(Funcoes.preencheZero(fil_codigo,
				ParametrosGerais.getDigitosTuboFilial()));

		req.append(Funcoes.preencheZero(req_codigo,
				ParametrosGerais.getDigitosTuboRequisicao()));

		req.append(Funcoes.preencheZero(rec_codigo,
				ParametrosGerais.getDigitosTuboTubo()));

		ConfiguracaoSerial c = getConfiguracaoPortaSelecionada();

		for (int row = 0; row < tabelaExames.getRowCount(); row++) {

			String requisicao = (String) tabelaExames.getValueAt(row,
					getColIndice("Código"));

			String temp = "";

			// With guide grouping on, the Multiguia column takes the place of Código as the
			// request part of the row key.
			if (ParametrosGerais.isAgruparGuiasInterface())

				requisicao = (String) tabelaExames.getValueAt(row,
						getColIndice("Multiguia"));

			temp = requisicao.toString();

			String tubo = (String) tabelaExames.getValueAt(row,
					getColIndice("Tubo"));

			requisicao += Funcoes.preencheZero(tubo, ParametrosGerais
					.getDigitosTuboTubo());

			String pac_nome = (String) tabelaExames.getValueAt(row,
					getColIndice("Paciente"));

			String exames = (String) tabelaExames.getValueAt(row,
					getColIndice("Exame"));

			String pac_sexo = (String) tabelaExames.getValueAt(row,
					getColIndice("S"));

			String pac_idade = (String) tabelaExames.getValueAt(row,
					getColIndice("Ide"));

			String data = (String) tabelaExames.getValueAt(row,
					getColIndice("Data"));

			String hora = (String) tabelaExames.getValueAt(row,
					getColIndice("Hora"));

			String int_codigo = (String) tabelaExames.getValueAt(row,
					getColIndice("Interface"));

			String mco_codigo = (String) tabelaExames.getValueAt(row,
					getColIndice("Cód. Mat."));

			// An exact key match sends the caller's codes and rack position together with the
			// row's patient, exam, date and time data, and stops the scan.
			if (requisicao.equalsIgnoreCase(req.toString())) {

				c.getInterfacementoListener().enviarRequisicao(pac_nome,
						pac_sexo, pac_idade, data, hora, rackPos, null,
						fil_codigo, int_codigo, req_codigo, mco_codigo,
						rec_codigo, exames, "N");

				naoLocalizada = false;

				break;

			} else {

				// tam is the row key's length without the tube digits, so this comparison covers
				// filial and request only.
				int tam = requisicao.length()
						- ParametrosGerais.getDigitosTuboTubo();

				// same request, other tube: check whether it is a split tube
				if (requisicao.substring(0, tam).equalsIgnoreCase(
						req.substring(0, tam))) {

					// For another tube of the same request, the sample still matches when the
					// database lists its tube, without leading zeros, among the split tubes under
					// the parent tube of the row's exam.
					String tuboPai = BDUtil.getExameDesmembradoTuboPai(
							fil_codigo, req_codigo, rec_codigo, int_codigo,
							exames.trim(), mco_codigo);

					if (tuboPai != null) {

						ArrayList<String> tubos = BDUtil
								.getExameDesmembradoTubos(fil_codigo,
										req_codigo, tuboPai, exames.trim(),
										mco_codigo, int_codigo);

						String rec_codigoSemZero = StringUtil
								.removeZerosEsquerda(rec_codigo);

						if (tubos != null && tubos.contains(rec_codigoSemZero)) {

							c.getInterfacementoListener().enviarRequisicao(
									pac_nome, pac_sexo, pac_idade, data, hora,
									rackPos, null, fil_codigo, int_codigo,
									req_codigo, mco_codigo, rec_codigo, exames,
									"N");

							naoLocalizada = false;

							break;
						}

					}

				}

			}
		}

		// When no row matched, the port listener reports the sample as not found, with its codes
		// and rack position.
		if (naoLocalizada)

			c.getInterfacementoListener().fireExcecaoEncontrada(
					String.format("Amostra não localizada %s %s %s [%s]",
							fil_codigo, req_codigo, rec_codigo, rackPos));
	}
}
