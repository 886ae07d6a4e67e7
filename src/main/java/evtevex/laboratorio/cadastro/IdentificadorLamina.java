/*
 * Swing registration form for slide identifiers (code, description and sigla) built on
 * FrmCadPadrao, where the status value decides which fields can be edited: novo sets 2, editar
 * sets 3, and a finished save or cancel returns to 1. Records are found through
 * IdentificadorLaminaService.pesquisaVO and loaded with getBean, and the loaded bean is kept in
 * identificadorAux so that a later save updates that same object. Saves and deletes call
 * gravaAutoCopiaSemCommit, then Conexao.arquivaSQL, or Conexao.anulaSQL when anything throws, so
 * each operation is confirmed or discarded as a unit.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.bean.cadastro.IdentificadorLaminaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.IdentificadorLaminaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.IdentificadorLaminaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

public class IdentificadorLamina extends FrmCadPadrao {

	/**
	 * The codes are parsed from strings, so the leading zero is dropped: "0101901700" becomes
	 * 101901700. This first one reaches the base class only through getModuloAcesso in
	 * defineAcessos.
	 */
	private static final long ACESSO_ACESSAR = Long.parseLong("0101901700");
	private static final long ACESSO_INSERIR = Long.parseLong("0101901701");
	private static final long ACESSO_EDITAR = Long.parseLong("0101901702");
	private static final long ACESSO_APAGAR = Long.parseLong("0101901703");
	
    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelDescricao = new JLabel("Descrição:");
    private JLabel labelSigla = new JLabel("Sigla:");
    
    private TTextField textCodigo = new TTextField(10, TTextField.INTEIRO);
    private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
    private TTextField textSigla = new TTextField(3, TTextField.TEXTO);
    
    /**
     * Holds the code of the last saved record as text, for getRetornoParaPesquisa; stays empty
     * until a save succeeds.
     */
    private String retornoParaPesquisa = "";
    /**
     * Set by preencherCampos after editar or excluir loads a record; while set, getBeanPreenchido
     * reuses it instead of building a new bean.
     */
    private IdentificadorLaminaBean identificadorAux = null;
    
	public IdentificadorLamina() {
		montaTela();
	}

	private void montaTela() {
		setName("IdentificadorLamina");
		setLabelDescricao("Cadastro de identificadores para impressão de etiqueta de lâmina");
		setLabelFormulario("Cadastro de identificador de lâmina");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_setor.jpg"));

		painelCentral.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		painelCentral.add(labelCodigo, c);
		
		c.gridx++;
		textCodigo.setName("textCodigo");
		textCodigo.setPreferredSize(new Dimension(80, 20));
		textCodigo.setMinimumSize(new Dimension(80, 20));
		painelCentral.add(textCodigo, c);
		
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelDescricao, c);
		
		
		// Only the description field gets weightx 1 and horizontal fill, so it alone widens with
		// the window; the next row resets both so the sigla field keeps its 50-pixel width.
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		textDescricao.setName("textDescricao");
		textDescricao.setPreferredSize(new Dimension(20,20));
		textDescricao.setMinimumSize(new Dimension(20,20));
		painelCentral.add(textDescricao, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(labelSigla, c);
		
		textSigla.setName("textSigla");
		textSigla.setPreferredSize(new Dimension(50, 20));
		textSigla.setMinimumSize(new Dimension(50, 20));
		c.gridx++;
		painelCentral.add(textSigla, c);
		
		// An empty label with weighty 1 in a last row takes the spare height, keeping the three
		// rows at the top of the panel.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.VERTICAL;
		painelCentral.add(new JLabel(""), c);		
		Funcoes.montaEnter(this);
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		controlaCampos();
		
		ScreenUtil.requisitarFoco(textDescricao);
	}
	
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		
		setModuloInsere(ACESSO_INSERIR);
		setModuloEdita(ACESSO_EDITAR);
		setModuloApaga(ACESSO_APAGAR);
	}

	/**
	 * Status 2 enables the inputs in controlaCampos and makes salvar pass operation 0 to the
	 * service.
	 */
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		ScreenUtil.requisitarFoco(textDescricao);
	}
	
	private void controlaCampos() {
		// textCodigo is disabled in every status, so the code only comes from a loaded record; the
		// other two fields are editable only while status is 2 or 3.
		boolean enabled = (getStatus() == 3 || getStatus() == 2);
		textCodigo.setEnabled(false);
        textDescricao.setEnabled(enabled);
        textSigla.setEnabled(enabled);
	}
	
	private void limparCampos() {
		textCodigo.clear();
        textDescricao.clear();
        textSigla.clear();
        identificadorAux = null;
	}

	public void salvar() {
		if (!validaCampos()) {
			return;
		}
		IdentificadorLaminaBean bean = getBeanPreenchido();
		if (bean == null) {
			return;
		}
		try {
			// The operation is 0 when status is 2 and 1 otherwise, for example 1 while editing in
			// status 3.
			new IdentificadorLaminaService().gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());
			retornoParaPesquisa = bean.getCodigo().toString();
			// The commit runs only after the write returns without throwing; otherwise the catch
			// rolls back, and a failure in that rollback is swallowed so the original error is the
			// one shown.
			Conexao.arquivaSQL();
			limparCampos();
			setStatus(1);
			controlaCampos();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) { }
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	private IdentificadorLaminaBean getBeanPreenchido() {
		IdentificadorLaminaBean bean = null;
		// With no loaded record a new bean is tied to the filial whose code is
		// Variaveis.filialPadrao parsed as an integer; a non-numeric value there throws
		// NumberFormatException.
		if (identificadorAux == null) {
			FilialVO filial = new FilialVO();
			filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
			bean = new IdentificadorLaminaBean();
			bean.setFilial(filial);			
		} else {
			bean = identificadorAux;
		}
		// An empty code field gives a null code, as for a new record; otherwise the text is
		// parsed, so "12" gives 12.
		bean.setCodigo(!Funcoes.textoVazio(textCodigo) ? Integer.parseInt(textCodigo.getText()) :null);
		bean.setDescricao(textDescricao.getText());
		bean.setSigla(textSigla.getText());
		return bean;
	}

	public void cancelar() {
		// Only YES_OPTION discards the input; any other answer keeps the form as it is.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	public void excluir() {
		final IdentificadorLaminaBean beanDelete = pesquisar();
		if (beanDelete != null) {
			// Filling, confirming and deleting are queued on the Swing event thread after the
			// search returns, so the fields show the record before the question appears.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preencherCampos(beanDelete);
					if (Funcoes.mensagem(IdentificadorLamina.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						try {
							// Operation 2 is passed for deletion, with null in place of the copy
							// setting that salvar sends.
							new IdentificadorLaminaService().gravaAutoCopiaSemCommit(beanDelete, 2, Variaveis.filialPadrao, null);
							Conexao.arquivaSQL();
						} catch (Exception e) {
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) { }
							ErrorLogger.mostraMensagem(IdentificadorLamina.this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
						}
					}
					// Runs whatever the answer or outcome, so the form is cleared after a refused
					// deletion too; the status is not changed.
					IdentificadorLamina.this.limparCampos();
				}
			});
		}
	}

	public void editar() {
		// Clearing first leaves the form empty and without a loaded bean if the search is
		// cancelled.
		limparCampos();
		IdentificadorLaminaBean identificador = pesquisar();
		if (identificador != null) {
			setStatus(3);
			controlaCampos();
			preencherCampos(identificador);
			ScreenUtil.requisitarFoco(textDescricao);
		}
	}

	private void preencherCampos(IdentificadorLaminaBean identificador) {
		if (identificador != null) {
			textCodigo.setText(identificador.getCodigo().toString());
			textDescricao.setText(identificador.getDescricao());
			textSigla.setText(identificador.getSigla());
			identificadorAux = identificador;
		}
	}
	
	private IdentificadorLaminaBean pesquisar() {
		IdentificadorLaminaVO vo = new IdentificadorLaminaVO();
		vo = (IdentificadorLaminaVO) new IdentificadorLaminaService().pesquisaVO(this.getTopLevelAncestor(), vo, "Pesquisando identificadores de lâmina", false);
		if (vo != null) {
			// The full bean is loaded by the filial code plus the identifier code, under the keys
			// fil_codigo and ide_codigo.
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("fil_codigo", vo.getFilial().getCodigo());
			chaves.put("ide_codigo", vo.getCodigo());
			try {
				return (IdentificadorLaminaBean)new IdentificadorLaminaService().getBean(chaves);
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do identificador de lâmina.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		return null;
	}

	public void fechar() {
		// In status 1 the form closes without asking; in status 2 or 3 it closes only on a YES
		// answer.
		if (getStatus() == 1 || Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}

	public boolean validaCampos() {
		// Description is checked before sigla, so only the first empty field is reported and
		// focused.
		if (Funcoes.textoVazio(textDescricao)) {
			Funcoes.mensagem(this, "É necessário informar a descrição do identificador de lâmina.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}
		if (Funcoes.textoVazio(textSigla)) {
			Funcoes.mensagem(this, "É necessário informar a sigla do identificador de lâmina.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textSigla);
			return false;
		}
		return true;
	}

	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	/**
	 * Names the key column for the value in getRetornoParaPesquisa; it is the same ide_codigo key
	 * used in pesquisar.
	 */
	public String getCampoRetornoParaPesquisa() {
		return "ide_codigo";
	}

	public static long getModuloAcesso() {
		return ACESSO_ACESSAR;
	}
	
	public String getCopiaFiliais() {
		return ParametrosGerais.getCopiaIdentificadorLamina();
	}
}
