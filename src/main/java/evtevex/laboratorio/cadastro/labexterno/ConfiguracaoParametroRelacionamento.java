package evtevex.laboratorio.cadastro.labexterno;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.cadastro.exame.MetodologiaService;
import evtevex.service.cadastro.exame.PrazoEntregaService;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Dialogo para configurar os parametros de relacionamento (metodo, setor e prazo de entrega).
 */
public class ConfiguracaoParametroRelacionamento extends AbstractDialogoOKCancelar implements FocusListener, KeyListener {

	/**
	 * These tag names are read by setXml and written by acaoOk, so renaming one stops XML built
	 * earlier from filling that field.
	 */
	public static final String TAG_PARAMETROS_RELACIONAMENTO = "paramrelacionamento";
	public static final String TAG_METODO = "metodo";
	public static final String TAG_SETOR = "setor";
	public static final String TAG_PRAZO_ENTREGA = "prazoEntrega";

	private String xml;
	private TTextField txtMetodo = ComponenteFactory.novoTTextField(5, 1);
	private TTextField txtSetor = ComponenteFactory.novoTTextField(5, 1);
	private TTextField txtPrazo = ComponenteFactory.novoTTextField(5, 1);
	private JLabel lblMetodo = ComponenteFactory.novoJLabel("Método:", 'M', txtMetodo);
	private JLabel lblSetor = ComponenteFactory.novoJLabel("Setor:", 'S', txtSetor);
	private JLabel lblPrazo = ComponenteFactory.novoJLabel("Prazo:", 'P', txtPrazo);
	private JLabel lblDescMetodo = ComponenteFactory.novoJLabel("", new Dimension(50, 20));
	private JLabel lblDescSetor = ComponenteFactory.novoJLabel("", new Dimension(50, 20));
	private JLabel lblDescPrazo = ComponenteFactory.novoJLabel("", new Dimension(50, 20));
	//Botoes
	private JButton btnBuscaMetodo = ComponenteFactory.novoJButton(this, true);
	private JButton btnBuscaSetor = ComponenteFactory.novoJButton(this, true);
	private JButton btnBuscaPrazo = ComponenteFactory.novoJButton(this, true);
	private SetorVO setor = null;

	/**
	 * Construtor com pai dialogo
	 * @param pai
	 */
	private ConfiguracaoParametroRelacionamento(Dialog pai) {
		super(pai, "Configuração de Parâmetros de Relacionamento");
		montaTela();
	}

	/**
	 * Construtor com pai frame
	 * @param pai
	 */
	private ConfiguracaoParametroRelacionamento(Frame pai) {
		super(pai, "Configuração de Parâmetros de Relacionamento");
		montaTela();
	}

	/**
	 * Chama o construtor passando o pai por referencia.
	 * @param owner
	 * @return ConfiguracaoParametroRelacionamento
	 */
	public static ConfiguracaoParametroRelacionamento novaInstancia(Window owner) {
		// The owner must be a JDialog or a JFrame; any other Window falls through to the JFrame
		// cast and throws ClassCastException.
		if (owner instanceof JDialog) {
			return new ConfiguracaoParametroRelacionamento((JDialog) owner);
		}
		return new ConfiguracaoParametroRelacionamento((JFrame) owner);
	}

	/**
	 * Until OK is accepted this returns whatever setXml received, or null; acaoOk replaces it with
	 * XML built from the fields, and cancelling leaves it unchanged.
	 */
	public String getXml() {
		return xml;
	}
	
	/**
	 * The string is stored as given, then each code is looked up so its description shows.
	 */
	public void setXml(String xml) {
		this.xml = xml;
		preencheCampos(xml);
	}

	/**
	 * monta a tela
	 */
	private void montaTela() {
		//Ajeitando a tela
		setSize(420, 145);
		setLocationRelativeTo(this.getParent());
		setModal(true);
		setResizable(false);
		setUsuarioPodeCancelar(false);
		TitledBorder border = new TitledBorder("");
		ScreenUtil.setBorda(new JComponent[] {lblDescMetodo, lblDescSetor, lblDescPrazo}, border);
		//Tamanhos
		Dimension d = new Dimension(69, 20);
		// Preferred and minimum sizes are both set because GridBagLayout falls back to minimum
		// sizes when space is short, which would shrink the fields.
		txtMetodo.setPreferredSize(d);
		txtSetor.setPreferredSize(d);
		txtPrazo.setPreferredSize(d);
		txtMetodo.setMinimumSize(d);
		txtSetor.setMinimumSize(d);
		txtPrazo.setMinimumSize(d);
		//Permite campos responderem a eventos
		txtMetodo.addFocusListener(this);
		txtSetor.addFocusListener(this);
		txtPrazo.addFocusListener(this);
		txtMetodo.addKeyListener(this);
		txtSetor.addKeyListener(this);
		txtPrazo.addKeyListener(this);
		//Botoes no tamanho normal de botoes.
		Dimension dBusca = new Dimension(20,20);
		btnBuscaMetodo.setPreferredSize(dBusca);
		btnBuscaSetor.setPreferredSize(dBusca);
		btnBuscaPrazo.setPreferredSize(dBusca);
		btnBuscaMetodo.setMinimumSize(dBusca);
		btnBuscaSetor.setMinimumSize(dBusca);
		btnBuscaPrazo.setMinimumSize(dBusca);
		//Finalizei de ajeitar a tela as customizacoes dela.
		Insets iLeft = new Insets(1, 1, 1, 1);
		Insets iCenter = new Insets(1, 0, 1, 0);
		Insets iRight = new Insets(1, 0, 1, 1);
		// Each row has four columns: label, code field, search button and description. Only the
		// description has weightx, so it takes all extra width.
		getPanelCentral().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		//Linha do metodo ------- Primeira linha costuma ser difente.
		c = new GridBagConstraints();
		c.weighty = 0;
		c.weightx = 0;
		c.insets = iLeft;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(lblMetodo, c);
		c.insets = iCenter;
		c.gridx++;
		getPanelCentral().add(txtMetodo, c);
		c.gridx++;
		getPanelCentral().add(btnBuscaMetodo, c);
		c.gridx++;
		c.weighty = 0;
		c.weightx = 2;
		c.insets = iRight;
		getPanelCentral().add(lblDescMetodo, c);
		//Linha do Setor ----
		c.weighty = 0;
		c.weightx = 0;
		c.insets = iLeft;
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(lblSetor, c);
		c.insets = iCenter;
		c.gridx++;
		getPanelCentral().add(txtSetor, c);
		c.gridx++;
		getPanelCentral().add(btnBuscaSetor, c);
		c.gridx++;
		c.weighty = 0;
		c.weightx = 2;
		c.insets = iRight;
		getPanelCentral().add(lblDescSetor, c);
		//Linha do Prazo
		c.weighty = 0;
		c.weightx = 0;
		c.insets = iLeft;
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(lblPrazo, c);
		c.insets = iCenter;
		c.gridx++;
		getPanelCentral().add(txtPrazo, c);
		c.gridx++;
		getPanelCentral().add(btnBuscaPrazo, c);
		c.gridx++;
		c.weighty = 0;
		c.weightx = 2;
		c.insets = iRight;
		getPanelCentral().add(lblDescPrazo, c);
		c.gridx++;
		//pede foco
		ScreenUtil.requisitarFoco(txtMetodo);
		//centraliza
		ScreenUtil.centralizar(this);
	}

	/**
	 * Preenche os campos da tela a partir do XML de configuracao.
	 */
	private void preencheCampos(String xml) {
		// Empty XML leaves every field as it is. A tag is applied only when present and not empty,
		// and its lookup runs at once; a code not found marks the description and asks for focus
		// on that field.
		if (Funcoes.textoVazio(xml)) {
			return;
		}
		if (!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_METODO))) {
			preencheCampos(StringUtil.getValor(xml, TAG_METODO), txtMetodo, lblDescMetodo);
			buscaMetodo();
		}
		if (!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_SETOR))) {
			preencheCampos(StringUtil.getValor(xml, TAG_SETOR), txtSetor, lblDescSetor);
			buscaSetor();
		}
		if (!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_PRAZO_ENTREGA))) {
			preencheCampos(StringUtil.getValor(xml, TAG_PRAZO_ENTREGA), txtPrazo, lblDescPrazo);
			buscaPrazo();
		}
	}

	/**
	 * Insere o codigo no campo de texto e limpa a descricao do label.
	 * @param codigo
	 * @param campo
	 * @param label
	 */
	private void preencheCampos(String codigo, TTextField campo, JLabel label) {
		campo.setText(codigo);
		label.setText("");
	}

	/**
	 * @param e evento gerado de acao e campo origem.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Cancel closes at once; OK closes only when acaoOk accepts, so a failed validation keeps
		// the dialog open.
		if (o == buttonOK || o == buttonCancelar) {
			ok = o == buttonOK;
			if (!ok) {
				acaoCancelar();
				dispose();
			} else if (ok) {
				if (acaoOk()) {
					dispose();
				}
			}
		} else if (o == btnBuscaMetodo) {
			// The description is cleared before the search, so if the search returns nothing the
			// old code is looked up again to restore its description. The F2 path in keyPressed
			// does not clear it.
			lblDescMetodo.setText("");
			buscaDados(txtMetodo, lblDescMetodo, Pesquisas.metodologia(this, true), new String[] {"met_codigo", "met_descricao"});
			if (lblDescMetodo.getText().equals("")) {
				buscaMetodo();
			}
		} else if (o == btnBuscaSetor) {
			lblDescSetor.setText("");
			buscaDados(txtSetor, lblDescSetor, Pesquisas.setor(this, true), new String[] {"set_codigo", "set_descricao"});
		} else if (o == btnBuscaPrazo) {
			lblDescPrazo.setText("");
			buscaDados(txtPrazo, lblDescPrazo, Pesquisas.prazoEntrega(this, true), new String[] {"prz_codigo", "prz_descricao"});
		}
	}

	/**
	 * Metodo auxiliar para buscar os dados do prazo de entrega ao mudar o foco do campo prazo.
	 */
	private void buscaPrazo() {
		// An empty field only clears the description. A lookup exception is shown and then handled
		// as not found.
		if (Funcoes.textoVazio(txtPrazo)) {
			lblDescPrazo.setText("");
			return;
		}
		PrazoEntregaVO prazo = null;
		try {
			prazo = (PrazoEntregaVO) new PrazoEntregaService().getVO(Variaveis.filialPadrao, txtPrazo.getText());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do prazo de entrega.\n" + e.getMessage(), e.getStackTrace());
		}
		if (prazo != null) {
			lblDescPrazo.setText(prazo.getDescricao());
		} else {
			lblDescPrazo.setText("Não cadastrado");
			txtPrazo.requestFocus();
		}
	}

	/**
	 * Metodo auxiliar para buscar os dados do setor ao mudar o foco do campo setor.
	 */
	private void buscaSetor() {
		if (Funcoes.textoVazio(txtSetor)) {
			lblDescSetor.setText("");
			return;
		}
		try {
			setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, txtSetor.getText());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do setor.\n" + e.getMessage(), e.getStackTrace());
		}
		if (setor != null) {
			lblDescSetor.setText(setor.getDescricao());
		} else {
			lblDescSetor.setText("Não cadastrado");
			txtSetor.requestFocus();
		}
	}

	/**
	 * Metodo auxiliar para buscar os dados da metodologia ao mudar o foco do campo metodo.
	 */
	private void buscaMetodo() {
		if (Funcoes.textoVazio(txtMetodo)) {
			lblDescMetodo.setText("");
			return;
		}
		MetodologiaVO met = null;
		try {
			met = (MetodologiaVO) new MetodologiaService().getVO(Variaveis.filialPadrao, txtMetodo.getText());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados da metodologia.\n" + e.getMessage(), e.getStackTrace());
		}
		if (met != null) {
			lblDescMetodo.setText(met.getDescricao());
		} else {
			lblDescMetodo.setText("Não cadastrado");
			txtMetodo.requestFocus();
		}
	}

	/**
	 * Preenche o campo e o label com o codigo e a descricao retornados pela pesquisa.
	 * @param text
	 * @param lbl
	 * @param resultado
	 * @param camposBanco
	 */
	private void buscaDados(TTextField text, JLabel lbl, Hashtable resultado, String camposBanco[]) {
		// Nothing changes when the search returns null. camposBanco[0] is the code key and
		// camposBanco[1] the description key; both must be in the result, or toString throws
		// NullPointerException.
		if (text != null && lbl != null && resultado != null && camposBanco != null) {
			text.setText(resultado.get(camposBanco[0]).toString());
			lbl.setText(resultado.get(camposBanco[1]).toString());
		}
	}

	/**
	 * Despresando focusGain pois tudo que necessita ser feito e na saida de foco para pegar o valor final do usuario.
	 */
	@Override
	@Deprecated
	public void focusGained(FocusEvent e) {
	}

	/** Ouve os campos para validar em caso de mudar foco deles. */
	@Override
	public void focusLost(FocusEvent e) {
		// Validation runs when a field loses focus; a code not found puts focus back on it.
		if (e.getSource() == txtMetodo) {
			buscaMetodo();
		} else if (e.getSource() == txtSetor) {
			buscaSetor();
		} else if (e.getSource() == txtPrazo) {
			buscaPrazo();
		}
	}

	/** Nao utilizado. */
	@Override
	@Deprecated
	public void keyTyped(KeyEvent e) {
	}

	/** Metodo Generalizado de Jogar Pesquisa para o toolkit. */
	@Override
	public void keyPressed(KeyEvent e) {
		// F2 opens the same search as the field's button.
		if (e.getSource() == txtMetodo && e.getKeyCode() == KeyEvent.VK_F2) {
			buscaDados(txtMetodo, lblDescMetodo, Pesquisas.metodologia(this, true), new String[] {"met_codigo", "met_descricao"});
		} else if (e.getSource() == txtPrazo && e.getKeyCode() == KeyEvent.VK_F2) {
			buscaDados(txtPrazo, lblDescPrazo, Pesquisas.prazoEntrega(this, true), new String[] {"prz_codigo", "prz_descricao"});
		} else if (e.getSource() == txtSetor && e.getKeyCode() == KeyEvent.VK_F2) {
			buscaDados(txtSetor, lblDescSetor, Pesquisas.setor(this, true), new String[] {"set_codigo", "set_descricao"});
		}
	}

	/** Nao utilizado. */
	@Override
	@Deprecated
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Oque acontece se o usuario aperta o ok da janela.
	 */
	@Override
	protected boolean acaoOk() {
		// All three tags are written even when setor or prazo is empty, with the text exactly as
		// typed.
		if (validaCampos()) {
			XMLStringBuilder xml = new XMLStringBuilder();
			try {
				xml.abrir(TAG_PARAMETROS_RELACIONAMENTO);
				xml.escrever(TAG_METODO, txtMetodo.getText());
				xml.escrever(TAG_SETOR, txtSetor.getText());
				xml.escrever(TAG_PRAZO_ENTREGA, txtPrazo.getText());
				xml.fechar(TAG_PARAMETROS_RELACIONAMENTO);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível criar XML das configurações.\n" + e.getMessage(), e.getStackTrace());
				return false;
			}
			this.xml = xml.toString();
			return true;
		}
		return false;
	}

	private boolean validaCampos() {
		// Only the method is required. The not-found check compares with the exact text the
		// lookups write, so both strings must change together. Setor and prazo are accepted even
		// when marked not found.
		if (Funcoes.textoVazio(txtMetodo.getText())) {
			Funcoes.mensagem(this, "Método não selecionado", Funcoes.MENSAGEM_AVISO);
			txtMetodo.requestFocus();
			return false;
		} else if (lblDescMetodo.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Método selecionado não cadastrado.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}
}
