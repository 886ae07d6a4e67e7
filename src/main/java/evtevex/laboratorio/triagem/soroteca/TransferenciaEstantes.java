/*
 * Swing form that moves an estante record to another geladeira and prateleira, or places one that
 * is not yet in any. The user picks the estante first, by typing its code or through the search,
 * and this locks that input and enables the destination fields. Next the user loads an active
 * geladeira of the default filial, whose prateleiras fill the combo. salvar validates the choice,
 * puts the new geladeira and prateleira on the bean and saves it through EstanteService, then
 * confirms with Conexao.arquivaSQL. The fields estante and geladeiraDestino hold the state, and
 * controlaCampos rebuilds the enabled inputs from them, so it is called after every change.
 */
package evtevex.laboratorio.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.triagem.soroteca.util.DescritorIdentificacaoEstante;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraPrateleiraBean;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraPrateleiraVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;
import evtevex.service.cadastro.triagem.EstanteService;
import evtevex.service.cadastro.triagem.GeladeiraService;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Transfere uma estante (com os tubos) para outra geladeira/prateleira. Também coloca na
 * geladeira uma estante que ainda não está em nenhuma.
 */
@SuppressWarnings("serial")
public class TransferenciaEstantes extends FrmCadPadrao implements ActionListener {

	/**
	 * Width is the full identification length from DescritorIdentificacaoEstante, 2 + 3 + 6 = 11
	 * digits, and the field accepts integers only.
	 */
	private final TTextField textEstante = new TTextField(DescritorIdentificacaoEstante.getTamanhoIdentificacao(), TTextField.INTEIRO);
	private final JButton buttonEstante;
	private final JLabel labelVlrEstante = new JLabel();
	private final JLabel labelVlrGeladeiraAtual = new JLabel();
	private final JLabel labelVlrPrateleiraAtual = new JLabel();
	private final TTextField textGeladeira = new TTextField(5, TTextField.INTEIRO);
	private final JButton buttonGeladeira;
	private final JLabel labelVlrGeladeira = new JLabel();
	private final JComboBox<String> comboPrateleira = new JComboBox<String>();

	/**
	 * Null until abrirEstante accepts an estante. controlaCampos and validaCampos both key off
	 * this value.
	 */
	private EstanteBean estante = null;
	/**
	 * Set only after a geladeira that is active and has prateleiras is loaded. Any failed lookup
	 * leaves it null.
	 */
	private GeladeiraBean geladeiraDestino = null;

	public static long getModuloAcesso() {
		return Long.parseLong("0300900200");
	}

	public TransferenciaEstantes() {
		setLabelFormulario("Transferência de Estantes");
		setLabelDescricao("Transferência de estantes entre geladeiras/prateleiras");
		setIcone(ImagemUtils.carregaImagemEvtevex("triagem/transferencia_estantes.jpg"));

		// This form only transfers, so new, edit and delete are hidden and the save button is
		// relabeled with mnemonic T.
		botaoNovo.setVisible(false);
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);
		botaoSalvar.setText("Transferir");
		botaoSalvar.setMnemonic('T');

		// Both lookup buttons and both text fields report to actionPerformed, which tells them
		// apart by event source.
		buttonEstante = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
		buttonGeladeira = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
		textEstante.addActionListener(this);
		textGeladeira.addActionListener(this);

		// The value labels get an empty titled border and fixed sizes so they keep their width
		// while blank.
		ScreenUtil.setBorda(new JLabel[] { labelVlrEstante, labelVlrGeladeiraAtual, labelVlrPrateleiraAtual, labelVlrGeladeira }, new TitledBorder(""));
		Dimension d = new Dimension(220, 20);
		labelVlrEstante.setPreferredSize(d);
		labelVlrGeladeiraAtual.setPreferredSize(d);
		labelVlrGeladeira.setPreferredSize(d);
		labelVlrPrateleiraAtual.setPreferredSize(new Dimension(80, 20));
		comboPrateleira.setPreferredSize(new Dimension(100, 20));
		textEstante.setPreferredSize(new Dimension(100, 20));
		textGeladeira.setPreferredSize(new Dimension(60, 20));

		// Three-column grid: label, field with its search button, value. The "atual" rows use
		// gridx += 2 to leave the middle column empty.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx = 0;
		c.gridy = 0;
		painelCentral.add(new JLabel("Estante:"), c);
		c.gridx++;
		painelCentral.add(campoComBotao(textEstante, buttonEstante), c);
		c.gridx++;
		painelCentral.add(labelVlrEstante, c);

		c.gridy++;
		c.gridx = 0;
		painelCentral.add(new JLabel("Geladeira atual:"), c);
		c.gridx += 2;
		painelCentral.add(labelVlrGeladeiraAtual, c);
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(new JLabel("Prateleira atual:"), c);
		c.gridx += 2;
		painelCentral.add(labelVlrPrateleiraAtual, c);

		c.gridy++;
		c.gridx = 0;
		// A larger top inset separates the destination rows from the current location. The inset
		// is reset right after the "Nova geladeira" row.
		c.insets = new Insets(15, 1, 1, 1);
		painelCentral.add(new JLabel("Nova geladeira:"), c);
		c.gridx++;
		painelCentral.add(campoComBotao(textGeladeira, buttonGeladeira), c);
		c.gridx++;
		painelCentral.add(labelVlrGeladeira, c);
		c.insets = new Insets(1, 1, 1, 1);
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(new JLabel("Nova prateleira:"), c);
		c.gridx += 2;
		painelCentral.add(comboPrateleira, c);

		// A filler panel spanning three columns, with both weights 1.0 and fill BOTH, takes the
		// spare space and keeps the rows packed at the top left.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);

		// Start state: everything cleared and status 1. With estante null, only the estante input
		// is enabled.
		limparCampos();
		setStatus(1);
		controlaCampos();
	}

	/**
	 * Wraps a text field and its small button in a BorderLayout panel so they occupy one grid
	 * cell.
	 */
	private JPanel campoComBotao(TTextField text, JButton button) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(text, BorderLayout.CENTER);
		p.add(button, BorderLayout.EAST);
		return p;
	}

	/**
	 * Example: once an estante is loaded and before any geladeira, the estante inputs are off, the
	 * geladeira inputs are on and the combo stays off. The combo needs both values set.
	 */
	private void controlaCampos() {
		boolean comEstante = estante != null;
		textEstante.setEnabled(!comEstante);
		buttonEstante.setEnabled(!comEstante);
		textGeladeira.setEnabled(comEstante);
		buttonGeladeira.setEnabled(comEstante);
		comboPrateleira.setEnabled(comEstante && geladeiraDestino != null);
	}

	/**
	 * Resets the state and the displayed values only. Callers follow with setStatus and
	 * controlaCampos to update the enabled inputs.
	 */
	private void limparCampos() {
		estante = null;
		geladeiraDestino = null;
		textEstante.clear();
		textGeladeira.clear();
		labelVlrEstante.setText("");
		labelVlrGeladeiraAtual.setText("");
		labelVlrPrateleiraAtual.setText("");
		labelVlrGeladeira.setText("");
		comboPrateleira.removeAllItems();
	}

	/**
	 * Any exception from a lookup is shown through ErrorLogger, and the form keeps whatever state
	 * it had before the call.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == textEstante) {
				// The typed text goes untrimmed to LeituraEstante.ler, which decides how to read
				// it.
				abrirEstante(textEstante.getText());
			} else if (e.getSource() == buttonEstante) {
				// A cancelled search or a VO without a code does nothing.
				EstanteVO vo = (EstanteVO) new EstanteService().pesquisaVO(this, new EstanteVO(), "Pesquisa de estantes", false);
				if (vo != null && vo.getCodigo() != null) {
					abrirEstante(vo.getCodigo().toString());
				}
			} else if (e.getSource() == textGeladeira) {
				// The geladeira code is trimmed here. carregarGeladeira then accepts it only if it
				// is all digits.
				carregarGeladeira(textGeladeira.getText().trim());
			} else if (e.getSource() == buttonGeladeira) {
				GeladeiraVO vo = (GeladeiraVO) new GeladeiraService().pesquisaAtivasVO(this, new GeladeiraVO(), "Pesquisa de geladeiras", false);
				if (vo != null && vo.getCodigo() != null) {
					carregarGeladeira(vo.getCodigo().toString());
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * If LeituraEstante.ler returns null, the method returns before touching any state. Otherwise
	 * the field is rewritten with the bean's own code, the current location is shown and focus
	 * moves to the geladeira field.
	 */
	private void abrirEstante(String texto) throws Exception {
		EstanteBean bean = LeituraEstante.ler(this, texto);
		if (bean == null) {
			return;
		}
		estante = bean;
		textEstante.setText(bean.getCodigo().toString());
		labelVlrEstante.setText(bean.getIdentificador());
		labelVlrGeladeiraAtual.setText(LeituraEstante.descricaoGeladeira(bean));
		labelVlrPrateleiraAtual.setText(LeituraEstante.descricaoPrateleira(bean));
		// Status 3 is set only after the estante is stored, and controlaCampos runs afterwards so
		// it sees the new value.
		setStatus(3);
		controlaCampos();
		ScreenUtil.requisitarFoco(textGeladeira);
	}

	/**
	 * Só geladeiras ativas da filial, com as prateleiras dela no combo
	 */
	private void carregarGeladeira(String codigo) throws Exception {
		// The previous destination is cleared first, so on empty or non-digit input, an unknown or
		// inactive geladeira, or one without prateleiras, geladeiraDestino stays null and the
		// combo stays empty and disabled.
		geladeiraDestino = null;
		labelVlrGeladeira.setText("");
		comboPrateleira.removeAllItems();
		if (!Funcoes.textoVazio(codigo) && codigo.matches("\\d+")) {
			GeladeiraService service = new GeladeiraService();
			// The lookup always uses Variaveis.filialPadrao, not the estante's filial.
			GeladeiraBean geladeira = (GeladeiraBean) service.get(Variaveis.filialPadrao, codigo, false);
			if (geladeira == null || Boolean.TRUE.equals(geladeira.getInativa())) {
				Funcoes.mensagem(this, "Geladeira não encontrada ou inativa.", Funcoes.MENSAGEM_AVISO);
			} else {
				// The prateleiras are loaded onto the bean before the emptiness check, because
				// getPrateleiras is read right after.
				service.loadPrateleiras(geladeira);
				if (geladeira.getPrateleiras() == null || geladeira.getPrateleiras().isEmpty()) {
					Funcoes.mensagem(this, "A geladeira não possui prateleiras.", Funcoes.MENSAGEM_AVISO);
				} else {
					geladeiraDestino = geladeira;
					textGeladeira.setText(geladeira.getCodigo().toString());
					labelVlrGeladeira.setText(geladeira.getDescricao());
					for (GeladeiraPrateleiraBean prateleira : geladeira.getPrateleiras()) {
						// The combo holds prateleira codes as strings, and salvar and validaCampos
						// read the selected string back.
						comboPrateleira.addItem(prateleira.getCodigo());
					}
				}
			}
		}
		controlaCampos();
	}

	@Override
	public void novo() {
	}

	@Override
	public void salvar() {
		// The VOs below are built fresh. They carry the estante's filial, the destination code and
		// description, and the selected prateleira code, and they replace the bean's current
		// geladeira and prateleira.
		if (!validaCampos()) {
			return;
		}
		try {
			GeladeiraVO geladeira = new GeladeiraVO();
			geladeira.setFilial(estante.getFilial());
			geladeira.setCodigo(geladeiraDestino.getCodigo());
			geladeira.setDescricao(geladeiraDestino.getDescricao());

			GeladeiraPrateleiraVO prateleira = new GeladeiraPrateleiraVO();
			prateleira.setFilial(estante.getFilial());
			prateleira.setGeladeira(geladeira);
			prateleira.setCodigo((String) comboPrateleira.getSelectedItem());

			estante.setGeladeira(geladeira);
			estante.setPrateleira(prateleira);
			// The save does not commit by itself. The arquivaSQL call that follows confirms it,
			// and it runs only if the save did not throw.
			new EstanteService().gravaAutoCopiaSemCommit(estante, 1, Variaveis.filialPadrao, null);
			Conexao.arquivaSQL();
			Funcoes.mensagem(this, "Estante transferida.", Funcoes.MENSAGEM_AVISO);
			// After success the form returns to the start state, ready for the next estante.
			limparCampos();
			setStatus(1);
			controlaCampos();
		} catch (Exception ex) {
			try {
				// Rolls back the pending save. Any error from the rollback is ignored so the user
				// sees the original failure, and the form keeps its fields.
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível transferir a estante.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public void cancelar() {
		// Cancel is the same reset as after a transfer, then focus returns to the estante field.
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
		// Only hides the window.
		setVisible(false);
	}

	@Override
	public boolean validaCampos() {
		// The checks run in order: estante chosen, destination complete, then not the same place.
		// The same-place check runs only when the estante already has both a geladeira and a
		// prateleira. For example, an estante in geladeira 4 shelf "a" with 4 and "A" chosen is
		// rejected, because prateleiras compare ignoring case.
		if (estante == null) {
			Funcoes.mensagem(this, "Informe a estante.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		if (geladeiraDestino == null || comboPrateleira.getSelectedItem() == null) {
			Funcoes.mensagem(this, "Informe a geladeira e a prateleira de destino.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		if (estante.getGeladeira() != null && estante.getPrateleira() != null
				&& estante.getGeladeira().getCodigo().equals(geladeiraDestino.getCodigo())
				&& String.valueOf(comboPrateleira.getSelectedItem()).equalsIgnoreCase(estante.getPrateleira().getCodigo())) {
			Funcoes.mensagem(this, "A estante já está nessa geladeira/prateleira.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}

	@Override
	public String getRetornoParaPesquisa() {
		// The form returns no value for search callers.
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
}
