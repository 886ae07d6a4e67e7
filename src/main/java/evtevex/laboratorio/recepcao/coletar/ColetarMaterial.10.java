package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoPerguntaExameRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.recepcao.util.MostrarObsDescricao;
import evtevex.laboratorio.recepcao.util.RenderColetarMaterial;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.util.Biometria;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.Timer;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

	private JLabel labelObsColeta = new JLabel("Observações de coleta");
	protected final RenderColetarMaterial renderNormal = new RenderColetarMaterial();
	protected final RenderColetarMaterial renderUrgente = new RenderColetarMaterial();
	/**
	 * Static: every instance shares this table and its model, so rows loaded by one screen are
	 * seen by all.
	 */
	public static final JTable tableExame = new JTable();

	protected final JPanel panelBotoesA = new JPanel(new FlowLayout(FlowLayout.LEFT));
	protected static final ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "Código", "Mat.", "Exame" });

	protected final JButton buttonBiometria = new JButton("Impressão digital");

	protected final TTextField txtCodRequisicao = new TTextField(8, 1);

	protected MostrarObsDescricao mostrarObsDescricao = new MostrarObsDescricao(this);
	public JPanel panelObsColeta = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, labelObsColeta);

	protected final JToggleButton buttonChamar = new JToggleButton("Chamar");

	protected final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'p', this);
	protected final JPopupMenu popMenu = new JPopupMenu();

	protected final JMenuItem itemFiltroEstacoes = ComponenteFactory.novoJMenuItem("Estações", this);
	protected final JMenuItem itemFiltroColeta = ComponenteFactory.novoJMenuItem("Coleta", this);
	protected final JMenuItem itemFiltroConvenios = ComponenteFactory.novoJMenuItem("Convênios", this);
	protected final JMenuItem itemEstornar = ComponenteFactory.novoJMenuItem("Estornar", this);
	protected final JMenuItem itemSituacoesConsiderarUrgente = ComponenteFactory.novoJMenuItem("Situações para considerar como urgente", this);
	protected final JMenuItem itemImprimirComprovante = ComponenteFactory.novoJMenuItem("Comprovante", this);
	protected final JMenuItem itemImprimirCapa = ComponenteFactory.novoJMenuItem("Capa", this);
	protected final JMenuItem itemImprimirRecibo = ComponenteFactory.novoJMenuItem("Recibo", this);
	protected final JMenuItem itemImprimirAnexo = ComponenteFactory.novoJMenuItem("Anexo", this);
	protected final JMenuItem itemImprimirEtqColeta = ComponenteFactory.novoJMenuItem("Etiqueta de coleta", this);
	protected final JMenuItem itemImprimirEtqTriagem = ComponenteFactory.novoJMenuItem("Etiqueta de triagem", this);
	protected final JMenuItem itemImprimirEtqColetaExame = ComponenteFactory.novoJMenuItem("Etiqueta de coleta (selecionada)", this);
	protected final JMenuItem itemImprimirEtqTriagemExame = ComponenteFactory.novoJMenuItem("Etiqueta de triagem (selecionada)", this);
	protected final JMenuItem itemImprimirAnexoCobranca = ComponenteFactory.novoJMenuItem("Anexo de cobrança", this);
	protected final JCheckBoxMenuItem itemIgnorarBoxColeta = new JCheckBoxMenuItem("Não solicitar box de coleta ao chamar o paciente");

	// Marca usada no box de coleta quando o paciente foi chamado sem box definido
	public static String TEXTO_APENAS_CHAMADO = "**";

	/**
	 * Filters are read once when the screen is built, and a missing parameter gives "". The
	 * convenio filter is read from the key "filtroConvenio", not "filtroConvenios".
	 */
	protected String filtroEstacoes = ParametrosLocais.getParametro("filtroEstacoes") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroEstacoes"), "filtro") : "";
	protected String filtroColeta = ParametrosLocais.getParametro("filtroColeta") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroColeta"), "filtro") : "";
	protected String filtroConvenios = ParametrosLocais.getParametro("filtroConvenio") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroConvenio"), "filtro") : "";
	protected String filtroSituacoesConsiderarUrgente = ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente"), "filtro") : "";

	protected String biometriaPaciente = null;

	public ThreadDados thread = null;

	/**
	 * Opens the questions dialog for table row "linha". In view mode no request data is loaded, so
	 * answers are shown but not edited.
	 */
	protected void mostraPerguntas(String perguntas, boolean visualizar, int linha) {
		InfoPerguntaExameRequisicao ipergunta;

		// The dialog constructor takes either a Dialog or a Frame owner, so the owner type follows
		// whatever window holds this panel.
		if (getTopLevelAncestor() instanceof Dialog) {
			ipergunta = new InfoPerguntaExameRequisicao((Dialog) getTopLevelAncestor(), visualizar, "Perguntas");
		} else {
			ipergunta = new InfoPerguntaExameRequisicao((Frame) getTopLevelAncestor(), visualizar, "Perguntas");
		}

		ipergunta.setExame(tableExame.getValueAt(linha, 0).toString(), tableExame.getValueAt(linha, 2).toString());

		try {
			ipergunta.setPerguntas(perguntas, visualizar ? null : RecepcaoUtil.preencheHashDados(Variaveis.filialPadrao, txtCodRequisicao.getText(), tableExame.getValueAt(linha, 0)
					.toString(), String.valueOf(((DadosMaterial) tableExame.getValueAt(linha, 1)).getCodigo())));
		} catch (SQLException ex) {
			// A failure loading request data is only reported. The dialog still opens below.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1179)");
		}

		ipergunta.setVisible(true);

		// Only a saved, editable dialog changes the row: the answer goes to the row's DadosExames
		// in column 3, and column 10 gets "*".
		if (!visualizar && ipergunta.getSalvarPressionado()) {
			DadosExames objExame = (DadosExames) modeloExame.getValueAt(linha, 3);
			objExame.setRespostaPergunta(ipergunta.getPergunta());
			modeloExame.setValueAt("*", linha, 10);
			habilitaResposta(ipergunta.getPergunta());
		}
	}

	@Override
	public void pressioneiF2() {
		pesquisaCodigo();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Read once for every source. Each print item is skipped when it is -1, meaning no typed
		// code and no list selection.
		long requisicao = requisicaoSelecionada();

		if (e.getSource() == buttonOpcoes) {
			Dimension dim = popMenu.getPreferredSize();
			// Places the popup just above the button. For example, with button y = 5 and popup
			// height 120, it is shown at y = -116 in panelBotoesA.
			popMenu.show(panelBotoesA, buttonOpcoes.getX(), buttonOpcoes.getY() - dim.height - 1);
		} else if (e.getSource() == itemEstornar) {
			estornar();
		} else if (e.getSource() == itemFiltroEstacoes) {
			// Each filter item first updates the field and then pushes it to the refresh thread,
			// so the next load uses the new filter. thread must already be set here.
			filtroEstacoes();
			thread.setFiltroEstacoes(filtroEstacoes);
		} else if (e.getSource() == itemFiltroColeta) {
			filtroColetas();
			thread.setFiltroColetas(filtroColeta);
		} else if (e.getSource() == itemFiltroConvenios) {
			filtroConvenios();
			thread.setFiltroConvenios(filtroConvenios);
		} else if (e.getSource() == itemSituacoesConsiderarUrgente) {
			filtrarSituacoesConsiderarUrgente();
			thread.setFiltroSituacoesConsiderarUrgente(filtroSituacoesConsiderarUrgente);
		} else if (e.getSource() == itemIgnorarBoxColeta) {
			ignorarBoxColeta();
		} else if (e.getSource() == itemImprimirComprovante && requisicao > -1) {
			try {
				Impressao.imprimirComprovante(Variaveis.filialPadrao, String.valueOf(requisicao));
				// Printing and the SQL it produced are committed together. On any failure they are
				// rolled back before the error is shown.
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException ec) {
					ec.printStackTrace();
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1153)");
			}
		} else if (e.getSource() == itemImprimirCapa && requisicao > -1) {
			try {
				Impressao.imprimirCapa(Variaveis.filialPadrao, String.valueOf(requisicao));
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1161)");
			}
		} else if (e.getSource() == itemImprimirAnexo && requisicao > -1) {
			try {
				Impressao.imprimirAnexo(Variaveis.filialPadrao, String.valueOf(requisicao));
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1168)");
			}
		} else if (e.getSource() == itemImprimirAnexoCobranca && requisicao > -1) {
			try {
				Impressao.imprimirAnexoCobranca(Variaveis.filialPadrao, String.valueOf(requisicao));
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			}
		} else if (e.getSource() == itemImprimirRecibo && requisicao > -1) {
			try {
				Impressao.imprimirRecibo(Variaveis.filialPadrao, String.valueOf(requisicao));
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1175)");
			}
		} else if (e.getSource() == itemImprimirEtqColeta && requisicao > -1) {
			imprimirEtiquetaColeta(requisicao);
		} else if (e.getSource() == itemImprimirEtqTriagem && requisicao > -1) {
			imprimirEtiquetaTriagem(requisicao);
		} else if (e.getSource() == itemImprimirEtqColetaExame && requisicao > -1 && tableExame.getSelectedRow() > -1) {
			imprimirEtiquetaColetaExame(requisicao);
		} else if (e.getSource() == itemImprimirEtqTriagemExame && requisicao > -1 && tableExame.getSelectedRow() > -1) {
			imprimirEtiquetaTriagemExame();
		} else if (e.getSource() == buttonBiometria) {
			DadosRequisicao req = achaObjetoRequisicao(requisicao);
			if (req != null) {
				req.setBiometriaVerificada(verificaImpressaoDigital());
			}
		} else if (e.getSource() == buttonChamar) {
			chamarPaciente();
		}
	}

	/**
	 * After printing, column 12 of every row is recomputed. Rows without a situation, or with "T"
	 * or "R", become editable. "R" or "F" also count when the local parameter
	 * imprimirEtiquetaColetaSemMaterial is "1". So an "F" row is editable only with that
	 * parameter.
	 */
	protected void imprimirEtiquetaColeta(long requisicao) {
		try {
			Impressao.imprimirEtiquetaColeta(Variaveis.filialPadrao, String.valueOf(requisicao));
			Conexao.arquivaSQL();
			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				DadosExameRequisicao d = (DadosExameRequisicao) modeloExame.getValueAt(i, 13);
				boolean isPodeAlterar = false;
				if (Funcoes.textoVazio(d.getSituacao()) || d.getSituacao().equalsIgnoreCase("T") || d.getSituacao().equalsIgnoreCase("R")) {
					isPodeAlterar = true;
				}
				if (ParametrosLocais.getParametro("imprimirEtiquetaColetaSemMaterial") != null && ParametrosLocais.getParametro("imprimirEtiquetaColetaSemMaterial").equals("1")
						&& (d.getSituacao().equalsIgnoreCase("R") || d.getSituacao().equalsIgnoreCase("F"))) {
					isPodeAlterar = true;
				}
				modeloExame.setValueAt(isPodeAlterar, i, 12);
			}
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1185)");
		}
	}

	/**
	 * exames and materiais are parallel arrays filled in the same row order, so index i of both
	 * refers to the same selected row.
	 */
	protected void imprimirEtiquetaColetaExame(long requisicao) {
		int[] linhas = tableExame.getSelectedRows();
		String[] exames = new String[linhas.length];
		int[] materiais = new int[linhas.length];

		try {
			int i = 0;
			for (int linha : linhas) {
				exames[i] = modeloExame.getValueAt(linha, 0).toString();
				DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(linha, 1);
				materiais[i++] = material.getCodigo();
			}
			boolean imprimiu = ImprimirEtiquetasColetaTriagem.imprimir(Variaveis.filialPadrao, String.valueOf(requisicao), exames, materiais, true, Variaveis.login, 3, true, false);

			Conexao.arquivaSQL();

			// Column 12 is set only when the print reports success. A failed print leaves the rows
			// as they were.
			for (int linha : linhas) {
				if (imprimiu) {
					modeloExame.setValueAt(Boolean.TRUE, linha, 12);
				}
			}
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1397)");
		}
	}

	protected void imprimirEtiquetaTriagem(long requisicao) {
		try {
			Impressao.imprimirEtiquetaTriagem(Variaveis.filialPadrao, String.valueOf(requisicao), Variaveis.login);
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1193)");
		}
	}

	protected void imprimirEtiquetaTriagemExame() {
		// Pares de código do exame e código do material
		String[] exames = new String[tableExame.getSelectedRows().length * 2];
		int i = 0;
		for (int linha : tableExame.getSelectedRows()) {
			exames[i++] = modeloExame.getValueAt(linha, 0).toString();
			exames[i++] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(linha, 1)).getCodigo());
		}
		try {
			// The request code comes from the text field, not from requisicaoSelecionada().
			Impressao.imprimirEtiquetaTriagem(Variaveis.filialPadrao, txtCodRequisicao.getText(), exames, Variaveis.login, true, true);
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1415)");
		}
	}

	protected void ignorarBoxColeta() {
		// Stored as "1" or "0" so the choice survives a restart. Both renderers and both lists
		// must be refreshed to show it.
		ParametrosLocais.setParametro("ignorarBoxColetarMaterial", itemIgnorarBoxColeta.isSelected() ? "1" : "0");
		ParametrosLocais.salvaParametros();
		renderNormal.setIgnorarBoxColeta(itemIgnorarBoxColeta.isSelected());
		renderUrgente.setIgnorarBoxColeta(itemIgnorarBoxColeta.isSelected());
		tableNormal.repaint();
		tableUrgente.repaint();
	}

	/**
	 * Works as a toggle. A request that already has a box is un-called and its box cleared.
	 * Otherwise a box is asked for, or "**" is used when box prompting is off.
	 */
	protected void chamarPaciente() {
		// A selection in the urgent list takes precedence over the normal list.
		boolean urgenteSelecionado = (tableUrgente.getSelectedIndex() > -1);
		int linhaSelecionada = urgenteSelecionado ? tableUrgente.getSelectedIndex() : tableNormal.getSelectedIndex();
		if (linhaSelecionada > -1) {
			DadosRequisicao dados = urgenteSelecionado ? (DadosRequisicao) ((DadosRequisicao) tableUrgente.getModel().getElementAt(linhaSelecionada))
					: (DadosRequisicao) (DadosRequisicao) tableNormal.getModel().getElementAt(linhaSelecionada);
			if (dados != null && !Funcoes.textoVazio(dados.getBoxColeta())) {
				dados.setBoxColeta("");
				atualizarBoxRequisicao(Variaveis.filialPadrao, String.valueOf(dados.getCodigo()), "");
			} else {
				String box = "";
				if (itemIgnorarBoxColeta.isSelected()) {
					box = TEXTO_APENAS_CHAMADO;
				} else {
					SolicitarBox sb = new SolicitarBox(Laboratorio.getInstancia(), "Box de coleta");
					sb.setRequisicao(String.valueOf(dados.getCodigo()));
					sb.setPaciente(dados.getPaciente());
					sb.setVisible(true);
					if (sb.getOK()) {
						box = sb.getBox();
					}
				}
				// A dialog closed without OK leaves box as "", which is stored as is. Only a null
				// box becomes the called-without-box mark.
				dados.setBoxColeta(box == null ? TEXTO_APENAS_CHAMADO : box);
				atualizarBoxRequisicao(Variaveis.filialPadrao, String.valueOf(dados.getCodigo()), dados.getBoxColeta());
			}
			configuraBotaoChamar(dados.getBoxColeta());
			if (urgenteSelecionado) {
				tableUrgente.repaint();
			} else {
				tableNormal.repaint();
			}
		}
	}

	/**
	 * box is escaped by StringUtil.textoDB because it goes inside quotes. filial and requisicao
	 * are appended unquoted, so they must be numeric text.
	 */
	protected void atualizarBoxRequisicao(String filial, String requisicao, String box) {
		StringBuilder buf = new StringBuilder();
		buf.append("update requisicao set ");
		buf.append("req_boxcoleta = '").append(StringUtil.textoDB(box)).append("' ");
		buf.append("where fil_codigo = ").append(filial);
		buf.append("  and req_codigo = ").append(requisicao);

		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(filial, st, buf.toString());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível atualizar o box de coleta da requisição\n" + e.getMessage(), e.getStackTrace(), "ColetarMaterial (2175)");
		}
	}

	/**
	 * A numeric code typed in the field wins over any list selection. After that comes the urgent
	 * list, then the normal list. Returns -1 when none applies.
	 */
	protected long requisicaoSelecionada() {
		if (Funcoes.isNumeric(txtCodRequisicao.getText())) {
			return Long.parseLong(txtCodRequisicao.getText());
		} else {
			if (tableUrgente.getSelectedIndex() > -1) {
				DadosRequisicao requisicao = (DadosRequisicao) tableUrgente.getModel().getElementAt(tableUrgente.getSelectedIndex());

				return requisicao.getCodigo();
			} else if (tableNormal.getSelectedIndex() > -1) {
				DadosRequisicao requisicao = (DadosRequisicao) tableNormal.getModel().getElementAt(tableNormal.getSelectedIndex());

				return requisicao.getCodigo();
			}
		}
		return -1;
	}

	/**
	 * Returns whether the request is marked as verified. With no fingerprint stored on the
	 * request, it warns and returns true. With no device, an unknown device or a failed capture,
	 * it returns false.
	 */
	protected boolean verificaImpressaoDigital() {
		int resp = -1;

		if (biometriaPaciente == null) {
			Funcoes.mensagem(this, "A impressão digital do paciente não foi informada na requisição.", 2);
			return true;
		}

		String name = ParametrosLocais.getParametro("biometriaCaptura");

		// The "Sem biometria" parameter value, compared ignoring case, means the station has no
		// reader enabled.
		if (name.equalsIgnoreCase("Sem biometria")) {
			Funcoes.mensagem(this, "Nenhum dispositivo biométrico ativado na estação.", 2);
			return false;
		}

		short id = Biometria.getDispositivo(name);

		// A device id below zero means the named reader was not found, which ends in false.
		if (id > -1) {
			Funcoes.mensagem(this, "Informe a digital do paciente.", 5);
			try {
				if (!Biometria.verificar(id, biometriaPaciente, true)) {
					Funcoes.mensagem(this, "A impressão digital informada NÃO confere com a impressão digital já gravada.", 2);
					return false;
				}
				Funcoes.mensagem(this, "A impressão digital coincide.", 5);
				return true;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível capturar impressão digital.\n" + e.getMessage(), e.getStackTrace());
				return false;
			}

		}
		return false;
	}

	/**
	 * Alternates the label between red and black every 400 ms, so one full blink takes 800 ms.
	 */
	protected Timer piscar = new Timer(400, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (labelObsColeta.getForeground().equals(Color.RED)) {
				labelObsColeta.setForeground(Color.BLACK);
			} else {
				labelObsColeta.setForeground(Color.RED);
			}
			labelObsColeta.repaint();
		}
	});

	/**
	 * Starts blinking and shows the panel only when there is an observation and it should be
	 * shown. Otherwise the panel is hidden only if the timer was running, so an idle timer leaves
	 * visibility unchanged.
	 */
	protected void piscarObs(boolean mostrarObs, String obsColeta) {
		if (obsColeta != null && mostrarObs) {
			piscar.start();

			mostrarObsDescricao.setObsColeta(obsColeta);

			panelObsColeta.setVisible(true);

		} else if (piscar.isRunning()) {
			piscar.stop();
			panelObsColeta.setVisible(false);
		}
	}
}
