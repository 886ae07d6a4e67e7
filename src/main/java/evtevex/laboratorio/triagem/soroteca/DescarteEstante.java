/*
 * Screen that discards a shelf. The user types a code or scanned identification, or picks one from
 * a search, and LeituraEstante resolves it to an EstanteBean. The screen then shows its geladeira,
 * prateleira and the count of tubes still stored, and on confirmation
 * EstanteService.descartarEstante does the work. The loaded bean drives both which fields are
 * enabled and validation. The new-identifier field is used only for a shelf flagged reutilizar,
 * where it is prefilled with the current identifier.
 */
package evtevex.laboratorio.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.triagem.soroteca.util.DescritorIdentificacaoEstante;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.service.cadastro.triagem.EstanteService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Descarte de uma estante: todos os tubos dela são descartados e, se a estante é reutilizável,
 * outra é criada com o novo identificador.
 */
@SuppressWarnings("serial")
public class DescarteEstante extends FrmCadPadrao implements ActionListener {

	/**
	 * The width comes from DescritorIdentificacaoEstante, so the field can hold a full scanned
	 * identification and not just a short code.
	 */
	private final TTextField textEstante = new TTextField(DescritorIdentificacaoEstante.getTamanhoIdentificacao(), TTextField.INTEIRO);
	private final JButton buttonEstante;
	private final JLabel labelVlrEstante = new JLabel();
	private final JLabel labelVlrGeladeira = new JLabel();
	private final JLabel labelVlrPrateleira = new JLabel();
	private final JLabel labelVlrTubos = new JLabel();
	private final JLabel labelNovoIdentificador = new JLabel("Novo identificador:");
	private final TTextField textNovoIdentificador = new TTextField(10, TTextField.TEXTO);

	/**
	 * The shelf currently loaded; null means none. While it is null the lookup fields stay enabled
	 * and validaCampos refuses to discard.
	 */
	private EstanteBean estante = null;

	public static long getModuloAcesso() {
		return Long.parseLong("0300900300");
	}

	public DescarteEstante() {
		setLabelFormulario("Descarte de Estantes");
		setLabelDescricao("Descarte das estantes e dos tubos nelas armazenados");
		setIcone(ImagemUtils.carregaImagemEvtevex("triagem/descarte_estantes.jpg"));

		botaoNovo.setVisible(false);
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);
		botaoSalvar.setText("Descartar");
		botaoSalvar.setMnemonic('D');

		buttonEstante = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
		textEstante.addActionListener(this);

		ScreenUtil.setBorda(new JLabel[] { labelVlrEstante, labelVlrGeladeira, labelVlrPrateleira, labelVlrTubos }, new TitledBorder(""));
		Dimension d = new Dimension(220, 20);
		labelVlrEstante.setPreferredSize(d);
		labelVlrGeladeira.setPreferredSize(d);
		labelVlrPrateleira.setPreferredSize(new Dimension(80, 20));
		labelVlrTubos.setPreferredSize(new Dimension(80, 20));
		textEstante.setPreferredSize(new Dimension(100, 20));
		textNovoIdentificador.setPreferredSize(new Dimension(100, 20));

		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx = 0;
		c.gridy = 0;
		painelCentral.add(new JLabel("Estante:"), c);
		c.gridx++;
		JPanel p = new JPanel(new BorderLayout());
		p.add(textEstante, BorderLayout.CENTER);
		p.add(buttonEstante, BorderLayout.EAST);
		painelCentral.add(p, c);
		c.gridx++;
		painelCentral.add(labelVlrEstante, c);

		c.gridy++;
		c.gridx = 0;
		painelCentral.add(new JLabel("Geladeira:"), c);
		c.gridx += 2;
		painelCentral.add(labelVlrGeladeira, c);
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(new JLabel("Prateleira:"), c);
		c.gridx += 2;
		painelCentral.add(labelVlrPrateleira, c);
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(new JLabel("Tubos na estante:"), c);
		c.gridx += 2;
		painelCentral.add(labelVlrTubos, c);
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(15, 1, 1, 1);
		painelCentral.add(labelNovoIdentificador, c);
		c.gridx++;
		painelCentral.add(textNovoIdentificador, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);

		limparCampos();
		setStatus(1);
		controlaCampos();
	}

	private void controlaCampos() {
		// Once a shelf is loaded the lookup is locked, so the shelf being discarded can't change
		// before confirmation. Only cancelar or a successful discard unlocks it.
		boolean comEstante = estante != null;
		textEstante.setEnabled(!comEstante);
		buttonEstante.setEnabled(!comEstante);
		// o novo identificador só vale para estante reutilizável
		boolean reutilizar = comEstante && Boolean.TRUE.equals(estante.getReutilizar());
		labelNovoIdentificador.setEnabled(reutilizar);
		textNovoIdentificador.setEnabled(reutilizar);
	}

	private void limparCampos() {
		estante = null;
		textEstante.clear();
		textNovoIdentificador.clear();
		labelVlrEstante.setText("");
		labelVlrGeladeira.setText("");
		labelVlrPrateleira.setText("");
		labelVlrTubos.setText("");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == textEstante) {
				abrirEstante(textEstante.getText());
			} else if (e.getSource() == buttonEstante) {
				// A null VO, or one without a code, leaves the screen unchanged.
				EstanteVO vo = (EstanteVO) new EstanteService().pesquisaVO(this, new EstanteVO(), "Pesquisa de estantes", false);
				if (vo != null && vo.getCodigo() != null) {
					abrirEstante(vo.getCodigo().toString());
				}
			}
		} catch (Exception ex) {
			// Any failure from the lookup or the tube count lands here, including a non-numeric
			// filialPadrao. The fields already filled before the failure are kept.
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar a estante.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	private void abrirEstante(String texto) throws Exception {
		// LeituraEstante has already warned the user before returning null, so nothing more is
		// shown here.
		EstanteBean bean = LeituraEstante.ler(this, texto);
		if (bean == null) {
			return;
		}
		estante = bean;
		textEstante.setText(bean.getCodigo().toString());
		labelVlrEstante.setText(bean.getIdentificador());
		labelVlrGeladeira.setText(LeituraEstante.descricaoGeladeira(bean));
		labelVlrPrateleira.setText(LeituraEstante.descricaoPrateleira(bean));
		// The count is taken from the database when the shelf opens and is not refreshed while the
		// screen stays open.
		labelVlrTubos.setText(String.valueOf(contarTubos(bean)));
		if (Boolean.TRUE.equals(bean.getReutilizar())) {
			textNovoIdentificador.setText(bean.getIdentificador());
		}
		// Status becomes 3 while a shelf is loaded and goes back to 1 when none is.
		setStatus(3);
		controlaCampos();
	}

	/**
	 * Tubos ainda não descartados na estante
	 */
	private int contarTubos(EstanteBean bean) throws Exception {
		// A tube can appear in several rows, so the query counts distinct tuples: two rows with
		// the same four key values count as 1. Rows that have a discard timestamp are left out.
		String sql = "select count(distinct (fil_kodigo, req_codigo, rec_kodigo, eso_codigo)) as qtde from examerequisicaosoroteca "
				+ " where fil_codigo = ? and ett_codigo = ? and eso_datahoradescarte is null";
		// Only the PreparedStatement and ResultSet are closed here. The Connection comes from the
		// shared Conexao statement and stays open.
		try (PreparedStatement ps = Conexao.getStatement().getConnection().prepareStatement(sql)) {
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
			ps.setInt(2, bean.getCodigo());
			try (ResultSet rs = ps.executeQuery()) {
				// A count query returns one row, so the 0 fallback applies only if no row comes
				// back.
				return rs.next() ? rs.getInt("qtde") : 0;
			}
		}
	}

	@Override
	public void novo() {
	}

	@Override
	public void salvar() {
		if (!validaCampos()) {
			return;
		}
		// Any answer other than YES_OPTION aborts before the database is touched.
		if (Funcoes.mensagem(this, "Confirma o descarte da estante \"" + estante.getIdentificador() + "\" e de todos os seus tubos?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			// The trimmed new identifier is passed even for a non-reusable shelf. There the field
			// stayed disabled and, after limparCampos, empty.
			new EstanteService().descartarEstante(estante, Variaveis.filialPadrao, textNovoIdentificador.getText().trim());
			// arquivaSQL runs only after descartarEstante returns normally, and the screen resets
			// only after that.
			Conexao.arquivaSQL();
			Funcoes.mensagem(this, "Estante descartada.", Funcoes.MENSAGEM_AVISO);
			limparCampos();
			setStatus(1);
			controlaCampos();
		} catch (Exception ex) {
			try {
				// On failure, anulaSQL is attempted and any exception it throws is swallowed, so
				// the message below still reports the original error.
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível descartar a estante.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public void cancelar() {
		limparCampos();
		setStatus(1);
		controlaCampos();
		ScreenUtil.requisitarFoco(textEstante);
	}

	@Override
	public void excluir() {
	}

	@Override
	public void editar() {
	}

	@Override
	public void fechar() {
		setVisible(false);
	}

	@Override
	public boolean validaCampos() {
		if (estante == null) {
			Funcoes.mensagem(this, "Informe a estante.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		// A reusable shelf needs a non-empty new identifier, while a non-reusable one passes with
		// the field empty.
		if (Boolean.TRUE.equals(estante.getReutilizar()) && Funcoes.textoVazio(textNovoIdentificador.getText())) {
			Funcoes.mensagem(this, "Informe o identificador da nova estante.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textNovoIdentificador);
			return false;
		}
		return true;
	}

	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
}
