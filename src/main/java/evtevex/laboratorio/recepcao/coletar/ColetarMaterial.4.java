package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.DBUtil;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Collection screen for a requisition. The three filter menu items open selection dialogs, and the
 * chosen filters are saved in the local parameters.
 */
public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

	private JLabel labelObsColeta = new JLabel("Observações de coleta");
	public final JPanel panelCentro = new JPanel(null);
	protected final JPanel panelUrgente = new JPanel(new BorderLayout());
	protected final JPanel panelNormal = new JPanel(new BorderLayout());
	protected final JPanel panelExame = new JPanel(new BorderLayout());
	protected final JPanel panelInfo = new JPanel(new BorderLayout());
	protected final JPanel panelColetor = new JPanel(null);
	protected static final ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "Código", "Mat.", "Exame" });
	protected final JButton buttonNaoColetado = new JButton("Não coletado");
	protected final JLabel labelSituacao = new JLabel("Situação:");
	protected final JLabel labelVSituacao = new JLabel();
	protected final JLabel labelUsuario = new JLabel("Usuário:");
	protected final JLabel labelVUsuario = new JLabel();
	protected final JLabel labelDataHora = new JLabel("Data/Hora:");
	protected final JLabel labelVDataHora = new JLabel();
	protected final JLabel labelRequisicao = new JLabel("Requisição:");
	protected final TTextField txtCodRequisicao = new TTextField(8, 1);
	protected final TAvisoLabel labelVPaciente = new TAvisoLabel();
	protected final JLabel labelIdade = new JLabel("Idade:");
	protected final JLabel labelVIdade = new JLabel();
	protected final JLabel labelSexo = new JLabel("Sexo:");
	protected final TAvisoLabel labelVSexo = new TAvisoLabel();
	protected final JLabel labelUsuarioReq = new JLabel("Usuário:");
	protected final JLabel labelVUsuarioReq = new JLabel();
	protected final JLabel labelConvenio = new JLabel("Convênio:");
	protected final JLabel labelVConvenio = new JLabel();
	protected final JLabel labelMedico = new JLabel("Médico:");
	protected final JLabel labelVMedico = new JLabel();
	public JLabel labelClinicos = new JLabel("Clínicos:");
	public JScrollPane scrollClinicos = new JScrollPane(txtClinicos);
	public final JLabel labelMultiguia = ComponenteFactory.novoJLabel("", null, BorderFactory.createLineBorder(Color.RED));
	protected final JMenuItem itemFiltroEstacoes = ComponenteFactory.novoJMenuItem("Estações", this);
	protected final JMenuItem itemFiltroColeta = ComponenteFactory.novoJMenuItem("Coleta", this);
	protected final JMenuItem itemFiltroConvenios = ComponenteFactory.novoJMenuItem("Convênios", this);
	protected JButton buttonPesquisaRequisicao = ComponenteFactory.novoJButton(null, true);
	public final JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
	public ImageIcon fotoPaciente = null;
	// Situação da tela de coleta (1 - Pesquisa).
	public int status = 1;
    protected long ACESSO_NAO_VISUALIZAR_REQUISICAO_CONVENIO_APOIADO = Long.parseLong("0200600119");
	/**
	 * When a parameter is missing the filter starts empty. A stored value has the form
	 * <filtro>...</filtro>, and getValor reads out its contents.
	 */
	protected String filtroEstacoes = ParametrosLocais.getParametro("filtroEstacoes") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroEstacoes"), "filtro") : "";
	protected String filtroColeta = ParametrosLocais.getParametro("filtroColeta") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroColeta"), "filtro") : "";
	protected String filtroConvenios = ParametrosLocais.getParametro("filtroConvenio") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroConvenio"), "filtro") : "";

	/**
	 * Reverts the collection of a requisition chosen in the search dialog. Each exam with a blank
	 * situation gets its material date and user cleared and its situation set to 'T'.
	 */
	protected void estornar() {
		Hashtable hash = Pesquisas.requisicao(getTopLevelAncestor(), Variaveis.filialPadrao, false, 
    			Acesso.getAcesso(ACESSO_NAO_VISUALIZAR_REQUISICAO_CONVENIO_APOIADO), 
    			Acesso.getAcesso(Long.parseLong("0200500179")));
		// Nothing happens when the search returns null or the confirmation does not return 0.
		if (hash != null && Funcoes.mensagem(this, "Confirma o estorno da coleta da requisição " + hash.get("req_codigo") + "?", 4) == 0) {
			Statement st = Conexao.getStatement();
			try {
				StringBuilder bui = new StringBuilder();
				// Busca os exames da requisição que ainda estão sem situação.
				bui.append("select a.exa_codigo, a.mco_codigo , ");
				bui.append(" (case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa ");
				bui.append(" from examerequisicao a ");
				bui.append(" where a.fil_codigo = " + Variaveis.filialPadrao);
				bui.append(" and a.req_codigo = " + hash.get("req_codigo"));
				bui.append(" and a.exr_situacao in ('', " + null + ", ' ')");
				ArrayList<String> historico = new ArrayList<String>();
				// The select runs on the form's statement and the updates run on st. This keeps rs
				// open while the loop updates, because a new execution on the same Statement would
				// close it.
				ResultSet rs = Conexao.executeQuery(getStatement(), bui);
				int atualizados = 0;
				if (rs.next()) {
					// Enquanto tiver exames na requisição, faz o estorno em um por um
					do {
						// Grava na tabela de histórico a situação de cada exame.
						DBUtil.gravaLogSituacaoExameRequisicao(Conexao.getStatement(), Variaveis.filialPadrao, hash.get("req_codigo").toString(), StringUtil.textoDB(rs.getString("exa_codigo")), rs.getString("mco_codigo"), "T", false);
						// Atualiza a tabela ExamesRequisicao
						bui.setLength(0);
						bui.append("update examerequisicao set exr_datamaterial = null, usr_codmaterial = null, ");
						bui.append("exr_situacao = '").append("T").append("' ");
						bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
						bui.append(" and req_codigo = ").append(hash.get("req_codigo"));
						bui.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
						// The update repeats the situation condition of the select, so an exam
						// whose situation changed in the meantime is not counted.
						bui.append(" and exr_situacao in ('', " + null + ", ' ')");
						// Only rows actually changed are counted. The count decides whether the
						// requisition flag is reset and which message is shown.
						atualizados += Conexao.executeUpdate(Variaveis.filialPadrao, st, bui);
					} while (rs.next());
				}
				// req_telacoleta is cleared only when at least one exam was reverted.
				if (atualizados > 0) {
					for (String s : historico) {
						Conexao.execute(Variaveis.filialPadrao, st, s);
					}
					bui.delete(0, bui.length());
					bui.append("update requisicao set req_telacoleta = false where fil_codigo = ");
					bui.append(Variaveis.filialPadrao);
					bui.append(" and req_codigo = ");
					bui.append(hash.get("req_codigo"));
					Conexao.execute(Variaveis.filialPadrao, st, bui.toString());
				}
				// This is reached only after every statement above succeeded. Any exception goes
				// to the catch, which calls anulaSQL instead.
				Conexao.arquivaSQL();
				if (atualizados == 0) {
					Funcoes.mensagem(this, "Não há exames para serem estornados", 2);
				} else {
					// The screen is reloaded only when something was reverted.
					buscaDados();
				}
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (463)");
			}
			// st is closed on both paths because the catch does not rethrow.
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Opens the dialog with the current codes preselected. On confirm it stores the chosen codes
	 * comma separated and saves them. For codes 3 and 7 the field becomes "3,7" and the parameter
	 * "<filtro>3,7</filtro>". On cancel the filter is kept and only the menu text is refreshed.
	 */
	protected void filtroConvenios() {
		DialogoFiltro item = new DialogoFiltro((JFrame) getTopLevelAncestor(), "Convênios", true);
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		if (!Funcoes.textoVazio(filtroConvenios)) {
			map.put(new Integer(0), filtroConvenios.split(","));
		}
		item.setDados(map, "convenios", new String[] { "con_codigo", "con_razao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, "fil_codigo = " + Variaveis.filialPadrao);
		item.setVisible(true);
		StringBuilder bui = new StringBuilder();
		String[] sel = item.getSelecionados(0);
		// Somente modifica os dados se o diálogo tiver sido confirmado
		if (item.ok()) {
			if (sel != null && sel.length > 0) {
				for (int i = 0; i < sel.length; i++) {
					bui.append(sel[i]);
					if (i < sel.length - 1) {
						bui.append(",");
					}
				}
			}
			filtroConvenios = bui.toString();
			bui.delete(0, bui.length());
			bui.append("<filtro>");
			bui.append(filtroConvenios);
			bui.append("</filtro>");
			if (sel != null && sel.length > 0) {
				itemFiltroConvenios.setText("Convênios ativo");
			} else {
				itemFiltroConvenios.setText("Convênios");
				// An empty confirmed selection clears the filter and removes "ativo" from the menu
				// text.
				filtroConvenios = "";
			}
			ParametrosLocais.setParametro("filtroConvenio", bui.toString());
			ParametrosLocais.salvaParametros();
		} else if (!Funcoes.textoVazio(filtroConvenios)) {
			// Coloca o texto 'ativo' se tiver filtro.
			itemFiltroConvenios.setText("Convênios ativo");
		} else {
			itemFiltroConvenios.setText("Convênios");
			filtroConvenios = "";
		}
	}

	protected void filtroEstacoes() {
		DialogoFiltro item = new DialogoFiltro((JFrame) getTopLevelAncestor(), "Estações", true);
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		if (!Funcoes.textoVazio(filtroEstacoes)) {
			map.put(new Integer(0), filtroEstacoes.split(","));
		}
		// Stations are listed without a branch condition, unlike agreements and collections.
		item.setDados(map, "estacoes", new String[] { "est_codigo", "est_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, "");
		item.setVisible(true);
		StringBuilder bui = new StringBuilder();
		String[] sel = item.getSelecionados(0);
		// Somente modifica os dados se o diálogo tiver sido confirmado
		if (item.ok()) {
			if (sel != null && sel.length > 0) {
				for (int i = 0; i < sel.length; i++) {
					bui.append(sel[i]);
					if (i < sel.length - 1) {
						bui.append(",");
					}
				}
			}
			filtroEstacoes = bui.toString();
			bui.delete(0, bui.length());
			bui.append("<filtro>");
			bui.append(filtroEstacoes);
			bui.append("</filtro>");
			if (sel != null && sel.length > 0) {
				itemFiltroEstacoes.setText("Estações ativo");
			} else {
				itemFiltroEstacoes.setText("Estações");
				filtroEstacoes = "";
			}
			ParametrosLocais.setParametro("filtroEstacoes", bui.toString());
			ParametrosLocais.salvaParametros();
		} else if (!Funcoes.textoVazio(filtroEstacoes)) {
			// Coloca o texto 'ativo' se tiver filtro.
			itemFiltroEstacoes.setText("Estações ativo");
		} else {
			itemFiltroEstacoes.setText("Estações");
			filtroEstacoes = "";
		}
	}

	/**
	 * Collection codes are kept quoted in the field, for example "'A','B'", but are saved without
	 * quotes as "<filtro>A,B</filtro>".
	 */
	protected void filtroColetas() {
		DialogoFiltro item = new DialogoFiltro((JFrame) getTopLevelAncestor(), "Coletas", true);
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		if (!Funcoes.textoVazio(filtroColeta)) {
			// Quotes are removed so the dialog receives bare codes.
			map.put(new Integer(0), filtroColeta.replaceAll("'", "").split(","));
		}
		item.setDados(map, "coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, "fil_codigo = " + Variaveis.filialPadrao);
		item.setVisible(true);
		StringBuilder bui = new StringBuilder();
		String[] sel = item.getSelecionados(0);
		// Somente modifica os dados se o diálogo tiver sido confirmado
		if (item.ok()) {
			if (sel != null && sel.length > 0) {
				for (int i = 0; i < sel.length; i++) {
					bui.append("'").append(sel[i]).append("'");
					if (i < sel.length - 1) {
						bui.append(",");
					}
				}
			}
			filtroColeta = bui.toString();
			bui.delete(0, bui.length());
			bui.append("<filtro>");
			bui.append(filtroColeta);
			bui.append("</filtro>");
			if (sel != null && sel.length > 0) {
				itemFiltroColeta.setText("Coleta ativo");
			} else {
				itemFiltroColeta.setText("Coleta");
				filtroColeta = "";
			}
			// The quotes are stripped again here, so the saved parameter always holds bare codes.
			ParametrosLocais.setParametro("filtroColeta", bui.toString().replaceAll("'", ""));
			ParametrosLocais.salvaParametros();
		} else if (!Funcoes.textoVazio(filtroColeta)) {
			// Coloca o texto 'ativo' se tiver filtro.
			itemFiltroColeta.setText("Coleta ativo");
		} else {
			itemFiltroColeta.setText("Coleta");
			filtroColeta = "";
		}
	}

	/**
	 * The right-hand panels are anchored to the width of panelCentro. When the multi-guide label
	 * is visible, dif = 22 moves them down to make room for it. With a width of 1000, the urgent
	 * and normal panels are 540 wide, the exam panel starts at x 555 and the collector panel at x
	 * 767.
	 */
	protected void posicionaComponentes() {
		int dif = labelMultiguia.isVisible() ? 22 : 0;
		labelCamera.setVisible(fotoPaciente != null);
		panelUrgente.setBounds(new Rectangle(5, 5, panelCentro.getWidth() - 460, 200));
		panelNormal.setBounds(new Rectangle(5, 207, panelCentro.getWidth() - 460, panelCentro.getHeight() - 212));
		panelColetor.setBounds(new Rectangle(panelCentro.getWidth() - 233, 130 + dif, 230, 107));
		panelInfo.setBounds(new Rectangle(panelCentro.getWidth() - 233, 240 + dif, 230, panelCentro.getHeight() - (245 + dif)));
		// panelExame must be placed before the header labels below, because they take its x.
		panelExame.setBounds(new Rectangle(panelCentro.getWidth() - 445, 130 + dif, 210, panelCentro.getHeight() - (135 + dif)));
		revalidate();
		labelSituacao.setBounds(new Rectangle(5, 15, 69, 14));
		labelVSituacao.setBounds(new Rectangle(75, 13, 140, 20));
		labelUsuario.setBounds(new Rectangle(5, 36, 69, 14));
		labelVUsuario.setBounds(new Rectangle(75, 34, 140, 20));
		labelDataHora.setBounds(new Rectangle(5, 57, 69, 14));
		labelVDataHora.setBounds(new Rectangle(75, 55, 140, 20));
		buttonNaoColetado.setBounds(new Rectangle(75, 76, 140, 25));
		labelRequisicao.setBounds(new Rectangle(panelExame.getX(), 7, 75, 14));
		txtCodRequisicao.setBounds(new Rectangle(panelExame.getX() + 73, 5, 80, 20));
		buttonPesquisaRequisicao.setBounds(new Rectangle(panelExame.getX() + 155, 5, 20, 20));
		// The patient label gives up 20 px when there is a photo, and the camera icon sits 1 px to
		// its right.
		labelVPaciente.setBounds(new Rectangle(panelExame.getX() + 177, 5, panelCentro.getWidth() - (panelExame.getX() + 182) - (fotoPaciente != null ? 20 : 0), 20));
		if (fotoPaciente != null) {
			labelCamera.setBounds(new Rectangle(labelVPaciente.getX() + labelVPaciente.getWidth() + 1, labelVPaciente.getY(), 20, 20));
		}
		labelIdade.setBounds(new Rectangle(panelExame.getX(), 28, 140, 14));
		labelVIdade.setBounds(new Rectangle(panelExame.getX() + 73, 26, 80, 20));
		labelSexo.setBounds(new Rectangle(panelExame.getX() + 160, 28, 140, 14));
		labelObsColeta.setBounds(new Rectangle(panelExame.getX() + 2, 422, 140, 14));
		labelVSexo.setBounds(new Rectangle(panelExame.getX() + 195, 26, 80, 20));
		labelUsuarioReq.setBounds(new Rectangle(panelExame.getX() + 278, 28, 80, 14));
		labelVUsuarioReq.setBounds(new Rectangle(panelExame.getX() + 327, 26, 113, 20));
		labelClinicos.setBounds(panelExame.getX(), 28, 140, 50);
		scrollClinicos.setBounds(new Rectangle(panelExame.getX() + 73, 47, panelCentro.getWidth() - (panelExame.getX() + 78), 40));
		labelConvenio.setBounds(new Rectangle(panelExame.getX(), 89, 140, 14));
		labelVConvenio.setBounds(new Rectangle(panelExame.getX() + 73, 87, panelCentro.getWidth() - (panelExame.getX() + 78), 20));
		labelMedico.setBounds(new Rectangle(panelExame.getX(), 110, 140, 14));
		labelVMedico.setBounds(new Rectangle(panelExame.getX() + 73, 108, panelCentro.getWidth() - (panelExame.getX() + 78), 20));
		labelMultiguia.setBounds(new Rectangle(panelExame.getX(), 131, panelCentro.getWidth() - (panelExame.getX() + 4), 20));
	}

	/**
	 * Returns the screen to search state (status 1) with an empty requisition code.
	 */
	protected void pesquisaCodigo() {
		txtCodRequisicao.clear();
		status = 1;
		controlaCampos(true);
		txtCodRequisicao.requestFocus();
	}

	/**
	 * Retorna todas as linhas cujo material é o mesmo de uma linha específica.
	 * 
	 * @param linha Linha selecionada.
	 * @param situacao Situação dos exames a serem alterados.
	 * @return Linhas a serem alteradas.
	 */
	private Integer[] pegaLinhasParaAlterar(int linha, String situacao) {
		// Every row must hold a DadosMaterial in column 1, or the cast fails. The selected row is
		// included when its own situation matches.
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		DadosMaterial materialOriginal = (DadosMaterial) modeloExame.getValueAt(linha, 1);
		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			// A null situation in column 8 counts as "". The match ignores case.
			String situacaoAtual = modeloExame.getValueAt(i, 8) == null ? "" : modeloExame.getValueAt(i, 8).toString();
			DadosMaterial mat = (DadosMaterial) modeloExame.getValueAt(i, 1);
			if (situacaoAtual.equalsIgnoreCase(situacao) && materialOriginal.getCodigo() == mat.getCodigo()) {
				linhas.add(i);
			}
		}
		return (linhas.toArray(new Integer[linhas.size()]));
	}
}
