/*
 * Form that registers types of collected material, each with a code, a description and a decimal
 * uncertainty, for the default branch, on a bean-based base form. The overrides convert between
 * the fields and a TipoMaterialColetaBean. pesquisar opens a search and loads the full bean by
 * branch and code, and preencherCampos copies a bean into the fields. salvar validates, builds a
 * new bean with getBeanPreenchido and hands it to the service, then calls Conexao.arquivaSQL, or
 * Conexao.anulaSQL on an exception. Status 2 inserts and status 3 edits; description and
 * uncertainty are enabled only in those two states, and the code field never is.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.TipoMaterialColetaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.TipoMaterialColetaVO;
import evtevex.service.cadastro.exame.TipoMaterialColetaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JLabel;

public class TipoMaterialColeta extends FrmCadPadraoBean {

	private JLabel labelCodigo = new JLabel("Código: ");
	private JLabel labelDescricao = new JLabel("Descrição:");
	private JLabel labelIncerteza = new JLabel("Incerteza: ");
	private TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricao = new TTextField(80, TTextField.TEXTO);
	private TTextField textIncerteza = new TTextField(12, TTextField.DECIMAL);
	
	private TipoMaterialColetaBean tmc;
	
	/**
	 * Code of the last saved record; null until salvar sets it.
	 */
	private String retornoParaPesquisa = null;
	
	public TipoMaterialColeta() {
		// montaTela runs before service is assigned, and it only builds fields and calls
		// controlaCampos, neither of which uses the service.
		montaTela();
		service = new TipoMaterialColetaService();
		tmc = new TipoMaterialColetaBean();
	}

	private void montaTela(){
		this.setName("TipoMaterialColeta");
		this.setLabelFormulario("Cadastro de tipo de material coletado");
        this.setLabelDescricao("Cadastro de tipos dos materiais de coleta");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_mat_coleta.jpg"));
        // Dados contendo tipos de material de coleta.
        painelCentral.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.anchor = GridBagConstraints.WEST;
        g.fill = GridBagConstraints.NONE;
        g.gridx = 0;
        g.gridy = 0;
        g.weighty = 0;
        g.weightx = 0;
        painelCentral.add(labelCodigo, g);
        g.gridx++;
        this.textCodigo.setPreferredSize(new Dimension(100,20));
        this.textCodigo.setMinimumSize(new Dimension(100, 20));        
        textCodigo.setName("textCodigo");
        painelCentral.add(textCodigo, g);
        g.gridx = 0;
        g.gridy++;
        
        labelDescricao.setDisplayedMnemonic('E');
        labelDescricao.setLabelFor(textDescricao);
        this.textDescricao.setName("textDescricao");
        painelCentral.add(labelDescricao, g);
        g.gridx++;
        // The description spans two columns and stretches horizontally; the next row resets width,
        // weight and fill.
        g.gridwidth = 2;
        g.weightx = 1;
        g.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(textDescricao, g);
        
        labelIncerteza.setDisplayedMnemonic('I');
        labelIncerteza.setLabelFor(textIncerteza);
        g.gridwidth = 1;
        g.weightx = 0;
        g.fill = GridBagConstraints.NONE;
        g.gridx = 0;
        g.gridy++;
        painelCentral.add(labelIncerteza, g);
        
        g.gridx++;
        this.textIncerteza.setPreferredSize(new Dimension(100,20));
        this.textIncerteza.setMinimumSize(new Dimension(100, 20));        
        painelCentral.add(textIncerteza, g);
        textIncerteza.setName("textIncerteza");
        
        g.gridx = 0;
        g.gridy++;
        
        g.weightx = 1;
        g.weighty = 1;
        g.fill = GridBagConstraints.BOTH;
        g.gridwidth = 3;
        // Empty filler in a last row that takes all spare space, keeping the fields packed at the
        // top left of the panel.
        painelCentral.add(new JLabel(), g);
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		controlaCampos();
	}
	
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101901601"));
		setModuloEdita(Long.parseLong("0101901602"));
		setModuloApaga(Long.parseLong("0101901603"));
	}
	
	@Override
	public void novo(){
		//limpa campos, status de inclusão
		limparCampos();
		// Status 2 with cleared fields enables description and uncertainty for a new record.
		setStatus(2);
		controlaCampos();
		//posicionado na descrição
		ScreenUtil.requisitarFoco(textDescricao);
	}
	
	@Override
	public void editar() {
		// Base editing runs first, then focus moves to the description, the first editable field.
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}
	
	@Override
	public void salvar() {
		if(validaCampos()){
			TipoMaterialColetaBean bean = (TipoMaterialColetaBean) getBeanPreenchido();
			if(bean != null){
				try {
					// The second argument is 0 for insert (status 2) and 1 otherwise. The
					// arquivaSQL below runs only if this call and reading the code both succeed.
					service.gravaAutoCopiaSemCommit(
						bean,
						getStatus() == 2 ? 0 : 1,
						Variaveis.filialPadrao,
						getCopiaFiliais() );
					// Informa o código para retorno de pesquisa.
					retornoParaPesquisa = bean.getCodigo().toString();
					// Se chegou até aqui grava
					Conexao.arquivaSQL();
					// Limpa dados editados
					limparCampos();
					// Altera status para visão
					setStatus(1);
					// Ajusta campos
					controlaCampos();
				} catch (Exception e) {
					// On any exception anulaSQL is called first and any error it raises is
					// reported separately. The clearing and status reset in the try block are
					// skipped, so the typed data stays on screen.
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
						ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace() );
					}
					ErrorLogger.mostraMensagem(this, "Não foi possível salvar tipo de material de coleta.\n" + e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

	@Override
	public boolean validaCampos() {
		// Only the description is required; an empty uncertainty is allowed and leaves the bean's
		// value unset.
		if(Funcoes.textoVazio(textDescricao.getText())){
			Funcoes.mensagem(this,
					"Campo descrição não informado",
					Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}
    	return true;
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}
	
	@Override
	public String getCampoRetornoParaPesquisa() {
		// Column name that pairs with getRetornoParaPesquisa.
		return "tmc_codigo";
	}

	@Override
	protected void limparCampos() {
		textCodigo.setText("");
		textDescricao.setText("");
		textIncerteza.setText("");

	}

	@Override
	protected void controlaCampos() {
		// The code is always read-only: it is empty on insert and holds the loaded record's key on
		// edit.
		textCodigo.setEnabled(false);
		textDescricao.setEnabled(
				getStatus() == 3 || 
				getStatus() == 2);
		textIncerteza.setEnabled(
				getStatus() == 3 || 
				getStatus() == 2);
	}
	
	public static long getModuloAcesso() {
		return Long.parseLong("0101901600");
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		//Inicia service e bean para pesquisa.
		TipoMaterialColetaService service = new TipoMaterialColetaService();
		// Definição dos critérios de pesquisa
		TipoMaterialColetaVO vo = (TipoMaterialColetaVO) service.pesquisaVO(Laboratorio.getInstancia(), new TipoMaterialColetaVO(), "Pesquisando tipo de material coletado", false);
		// Se valor encontrado busca dados
		if(vo != null){
			// Key map built from the branch and code of the chosen search row, used to load the
			// complete bean.
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", vo.getFilial().getCodigo());
			chaves.put("tmc_codigo", vo.getCodigo());
			// Carrega dados do tipo de material
			try {
				return (TipoMaterialColetaBean)service.getBean(chaves);
			} catch (ThreadDaoException e) {
				// A load failure is reported and then treated like a cancelled search by returning
				// null.
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados.\n" + e.getMessage(), e.getStackTrace());
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		// Builds a fresh bean on each call from the current field contents.
		TipoMaterialColetaBean bean = new TipoMaterialColetaBean();
		
		FilialVO filial = new FilialVO();
		// The branch is always the default one, so Variaveis.filialPadrao must hold an integer
		// string.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		bean.setFilial(filial);
		// The code stays unset when the field is empty, as it is on insert.
		if(!Funcoes.textoVazio(textCodigo)){
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		bean.setDescricao(textDescricao.getText());
		if(!Funcoes.textoVazio(textIncerteza)){
			// The uncertainty is passed through Funcoes.limpaDecimal before Double.parseDouble,
			// and only when the field is not empty.
			bean.setIncerteza(Double.parseDouble(Funcoes.limpaDecimal(textIncerteza.getText())));
		}
		return bean;
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		// Null or any other bean type leaves the fields unchanged.
		if(bean != null && bean instanceof TipoMaterialColetaBean){
			TipoMaterialColetaBean tipo = (TipoMaterialColetaBean) bean;
			textCodigo.setText(tipo.getCodigo().toString());
			textDescricao.setText(tipo.getDescricao());
			// The uncertainty is shown as formatted by Funcoes.formataDecimal.
			textIncerteza.setText(Funcoes.formataDecimal(tipo.getIncerteza().doubleValue()));
		}

	}

	@Override
	protected String getCopiaFiliais() {
		// Copy setting that salvar passes to the service.
		return ParametrosGerais.getCopiaTipoMaterialColeta();
	}
}
