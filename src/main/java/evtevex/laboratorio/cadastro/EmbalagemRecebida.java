package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.material.EmbalagemRecebidaBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.material.EmbalagemRecebidaVO;
import evtevex.service.cadastro.material.EmbalagemRecebidaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * classe para cadastro de embalagens de recebimento de produtos,
 * baseado no padrao EVTEVEX
 */
public class EmbalagemRecebida extends FrmCadPadraoBean {
	//---- campos da interface grafica
	private JLabel labelCodigo = new JLabel("Código:");				
	private JLabel labelDescricao = new JLabel("Descrição:");		
	private TTextField textCodigo = new TTextField(2, TTextField.TEXTO);			
	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);		
	private String retornoParaPesquisa = "";

	
	/**
	 * inicializa valores do formulario
	 */
	public EmbalagemRecebida() {
		setName("EmbalagemRecebida");
		
		setLabelDescricao("Cadastro de embalagens utilizadas para acomodar os produtos recebidos para análises");
		setLabelFormulario("Cadastro de embalagens recebidas");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/embalagens_recebidas.jpg"));
		
		Dimension d;
		// The same size is set as preferred, minimum and maximum so that GridBagLayout cannot
		// stretch or shrink the field.
		textCodigo.setSize(d = new Dimension(60,20));	textCodigo.setName("textCodigo");
			textCodigo.setPreferredSize(d);
			textCodigo.setMinimumSize(d);
			textCodigo.setMaximumSize(d);

			textCodigo.setUpperCase(true);
			
		textDescricao.setSize(d = new Dimension(300,20));	textDescricao.setName("textDescricao");
			textDescricao.setPreferredSize(d);
			textDescricao.setMinimumSize(d);
			textDescricao.setMaximumSize(d);

		//----
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1,1,1,1);
		painelCentral.add(labelCodigo, c);
		c.gridx ++;
		painelCentral.add(textCodigo, c);
		c.gridy ++;
		c.gridx = 0;
		painelCentral.add(labelDescricao, c);
		c.gridx ++;
		painelCentral.add(textDescricao, c);
		c.gridy ++;
		c.gridx = 0;
		// This empty panel takes all spare width and height, which keeps the two rows pinned to
		// the top-left.
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);

		//---- objeto service do bean
		service = new EmbalagemRecebidaService();

		//---- inicia formulario
		controlaCampos();
		
		//---- define conteudo em uppcase conforme parametros gerais
		Funcoes.defineUpperCase(painelCentral, ParametrosGerais.getUpperCase());
	}//fim do construtor


	//*************************************************************************************
	//--------------------------------- implementacoes padrao para BEANs
	//*************************************************************************************
	/**
	 * Regras para definir quais controles estao visiveis e no modo leitura ou edicao
	 */
	protected void controlaCampos() {
		textCodigo.setEnabled(false);
		// Description is editable only in status 2 or 3, the states that novo and editar put the
		// form in. Status 1 locks it.
		textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
	}

	/**
	 * a partir do preenchimento dos campos de edicao, retorna um bean preenchido com as
	 * informacoes que estao nos campos de edicao...
	 * 
	 * @return o bean preenchido
	 */
	protected AbstractThreadBean getBeanPreenchido() {
		EmbalagemRecebidaBean bean = new EmbalagemRecebidaBean();
		FilialVO filial = new FilialVO();
		// Variaveis.filialPadrao must hold an integer string. Any other value throws
		// NumberFormatException before the bean is built.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		//---
		if (getStatus() == 3) {
			// The code is copied only in status 3. For a new record it stays unset here, and line
			// 253 reads it back from this same bean after the write.
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		bean.setFilial(filial);
		bean.setDescricao(textDescricao.getText());
		
		return bean;
	}

	/**
	 * @return o parametro de auto-copia para registros neste cadastro
	 */
	protected String getCopiaFiliais(){
		return ParametrosGerais.getCopiaEmbalagemProduto();
	}

	/**
	 * limpa os campos do formulario de edicao
	 */
	protected void limparCampos() {
		textCodigo.setText("");
		textDescricao.setText("");
	}

	/**
	 * chama pesquisa apropriada deste cadastro
	 * 
	 * @return o bean preenchido com o registro da pesquisa ou nulo se nao fez a pesquisa ou nao foi localizado o registro
	 */
	protected AbstractThreadBean pesquisar() {
		AbstractThreadBean embalagemBean = null;
		try {
			AbstractThreadVO vo = service.pesquisaVO(this.getTopLevelAncestor(), new EmbalagemRecebidaVO(), "Pesquisando embalagens recebidas", false);
			if (vo == null) {
				return null;
			}
			embalagemBean = (EmbalagemRecebidaBean)service.voToBean((EmbalagemRecebidaVO)vo, EmbalagemRecebidaBean.class);
		}
		catch (Exception e) {
			// A failed search is logged and then returns null, which is the same result as a
			// cancelled search.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EmbalagemRecebida:130");
		}
		return embalagemBean;
	}

	/**
	 * @param bean 
	 *        bean recuperado do banco de dados em edicao
	 */
	protected void preencherCampos(AbstractThreadBean bean) {
		EmbalagemRecebidaBean embalagemBean = (EmbalagemRecebidaBean)bean;
		//---
		textCodigo.setText(Integer.toString(embalagemBean.getCodigo()));
		textDescricao.setText(embalagemBean.getDescricao());
		// The code field is never editable in this form, even after a record is loaded.
		textCodigo.setEnabled(false);
	}

	/**
	 * @return <b>true</b> se os campos obrigatorios estiverem validos
	 */
	public boolean validaCampos() {
		boolean result = false;
		
		//---
		if (!Funcoes.textoVazio(textDescricao.getText())) {
			// Only the description decides the result. An empty code with a filled description
			// still passes, and a blank description fails in every case.
			result = true;
		}
		else if (Funcoes.textoVazio(textCodigo.getText())) {
			Funcoes.mensagem(this, "Campo código não preenchido", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigo);
		}
		else if (Funcoes.textoVazio(textDescricao.getText())) {
			Funcoes.mensagem(this, "Campo descrição não preenchida", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDescricao);
		}
		
		return result;
	}

	/**
	 * controla acessos permitidas conforme tabela de acessos para esse bean/tela
	 */
	public void defineAcessos() {
		long moduloAcesso = getModuloAcesso();
		setModuloAcesso(moduloAcesso);
		
		// Each permission is the module mask plus a suffix: 01 insert, 02 edit, 03 delete. Parsing
		// drops the leading zero, so "0101300401" becomes 101300401.
		setModuloInsere(Long.parseLong("0101300401"));
		setModuloEdita(Long.parseLong("0101300402"));
		setModuloApaga(Long.parseLong("0101300403"));
	}

	/**
	 * @return a mascara de módulos da classe
	 */
	public static long getModuloAcesso() {
		// Base mask for this form. As a long it is 101300400, and the permission codes above add 1
		// to 3 to it.
		return Long.parseLong("0101300400");
	}
	
	//#################################### determinados eventos de botoes da toolbar padrao ###################################################
  /**
   * habilita o acesso e define foco para o campo da descricao.
   */
	public void editar() {
		super.editar();
		//--- foco
		if (textDescricao.isFocusable() && textDescricao.isEnabled()) {
			ScreenUtil.requisitarFoco(textDescricao);
		}
	}

	public void novo() {
		super.novo();
		//---
		ScreenUtil.requisitarFoco(textDescricao);
	}
	
	
	/**
	 * @return o codigo retornado na pesquisa
	 */
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}
	
	/**
	 * grava o bean e guarda o codigo gravado para retorno da pesquisa
	 */
	public void salvar(boolean limparCampos) {
		if (validaCampos()) {
			AbstractThreadBean bean = this.getBeanPreenchido();
			if (bean != null) {
				try {
					// Status 2 maps to mode 0. Every other status, including 3, maps to mode 1.
					service.gravaAutoCopiaSemCommit(bean, getStatus()==2?0:1, Variaveis.filialPadrao, getCopiaFiliais());
					retornoParaPesquisa = ((EmbalagemRecebidaBean)bean).getCodigo().toString();
					// Reached only when the write and the code read-back did not throw.
					Conexao.arquivaSQL();
					//---
					if (limparCampos) {
						limparCampos();
						//--- preparando para o proximo cadastro
						setStatus(1);
						controlaCampos();
					}
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "EmbalagemRecebida:86");
				}
			}
		}
	}//metodo salvar()
	
	/**
	 * @return o nome do campo retornado na pesquisa para ser usado no wizard
	 */
	public String getCampoRetornoParaPesquisa() {
		// Column name paired with getRetornoParaPesquisa; the value stored there is an emb_codigo.
		return "emb_codigo";
	}

}//fim da classe
