/*
 * Runs a product registration screen that writes rows to the produtoalimentos table, keyed by the
 * default branch, the category code and the product code. The inherited status drives the form: 1
 * leaves the input fields disabled, 2 (new) and 3 (edit) enable them through controlaCampos. novo,
 * editar and excluir start their flows from a cleared form, and editar and excluir load the record
 * through the product search first. salvar validates, writes the record, then resets to status 1.
 * The category can be picked from a search dialog, by button or F2, or typed, in which case its
 * description is looked up when the field loses focus.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.vo.cadastro.auxiliares.CategoriaProdutoVO;
import evtevex.service.cadastro.auxiliares.CategoriaProdutoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/* 
	01 05 40 0100
	01 05 40 0101 - editar
	01 05 40 0102 - apagar
	01 05 40 0103 - inserir
*/
public class CadastroProdutos extends FrmCadPadrao implements ActionListener {

	/**
	 * Disabled in jbInit and never enabled, so the product code only comes from the product search
	 * or, on insert, from the sequence.
	 */
	private TTextField txtCodigo 		 	 = ComponenteFactory.novoTTextField(20, 1);
	private TTextField txtDescricao    	     = ComponenteFactory.novoTTextField(80, 3);
	private TTextField txtCodCategoria 		 = ComponenteFactory.novoTTextField(5, 1);
	/**
	 * Holds either the looked-up category description or the text "Não cadastrado", which
	 * validaCampos treats as an invalid category.
	 */
	private TTextField txtDescCategoria 	 = ComponenteFactory.novoTTextField(80, 3);
	private JLabel     labelCodigo 		     = new JLabel("Código:");
	private JLabel     labelDescricao        = new JLabel("Descrição:");
	private JLabel 	   labelCategoria 	 	 = new JLabel("Categoria: ");
	private JButton    buttonBuscaCategoria  = ComponenteFactory.novoJButton(this, true);
	/**
	 * Set to the saved product code in salvar and handed out by getRetornoParaPesquisa, paired
	 * with the column name from getCampoRetornoParaPesquisa.
	 */
	private String     retornoParaPesquisa   = "";
	
	private CategoriaProdutoService categoriaService;
	
	/** Construtor padrão. */
	public CadastroProdutos() {	
		
		categoriaService = new CategoriaProdutoService();
		
		try{
			
			this.setModuloAcesso(getModuloAcesso());
			
			// Permission codes are parsed as longs, so leading zeros drop: "0105400101" becomes
			// 105400101.
			this.setModuloEdita(Long.parseLong("0105400101"));
			this.setModuloApaga(Long.parseLong("0105400102"));
			this.setModuloInsere(Long.parseLong("0105400103"));
			
			// Components must be laid out first; controlaCampos then applies the enabled state for
			// the starting status.
			jbInit();
			controlaCampos();
			
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Taxa");
		}
	}
	
	private void jbInit() {
		painelCentral.setLayout(new BorderLayout());
		this.setLabelDescricao("Cadastro de produtos");
		this.setLabelFormulario("Cadastro de produtos");
		this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_motivo_cancel_on.jpg"));

		GridBagConstraints cons = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		
		cons.fill      = GridBagConstraints.NONE;
		cons.anchor    = GridBagConstraints.WEST;
		cons.weightx   = 0.0;
		cons.weighty   = 0.0;
		cons.gridx     = 0;
		cons.gridy     = 0; 
		cons.insets    = new Insets(0, 1, 0, 0);
		panel.add(labelCodigo,cons);
		
		cons.gridx++;
		txtCodigo.setPreferredSize(new Dimension(70, 20));
		txtCodigo.setMinimumSize(new Dimension(70, 20));
		txtCodigo.setEnabled(false);
		panel.add(txtCodigo,cons);
		
		cons.gridy++;
		cons.gridx     = 0;
		panel.add(labelDescricao,cons);
		
		cons.gridx++;
		// Spanning three columns lets the description line up under the category code, lookup
		// button and category description of the next row.
		cons.gridwidth = 3;
		cons.weightx   = 3.0;
		txtDescricao.setPreferredSize(new Dimension(400, 20));
		txtDescricao.setMinimumSize(new Dimension(400, 20));
		panel.add(txtDescricao,cons);
		
		cons.gridy++;
		cons.gridx     = 0;
		cons.gridwidth = 1;
		cons.weightx   = 0;
		panel.add(labelCategoria,cons);

		cons.gridx     = cons.gridx+1;
		txtCodCategoria.setPreferredSize(new Dimension(70,20));
		txtCodCategoria.setMinimumSize(new Dimension(70,20));
		txtCodCategoria.setMaximumSize(new Dimension(70, 20));
		panel.add(txtCodCategoria,cons);
		
		cons.gridx     = cons.gridx+1;
		buttonBuscaCategoria.setFocusable(false);
		buttonBuscaCategoria.setPreferredSize(new Dimension(20,20));
		buttonBuscaCategoria.setMinimumSize(new Dimension(20,20));
		buttonBuscaCategoria.setMaximumSize(new Dimension(20, 20));
		panel.add(buttonBuscaCategoria,cons);
		
		cons.gridx     = cons.gridx+1;
		txtDescCategoria.setEditable(false);
		txtDescCategoria.setFocusable(false);
		txtDescCategoria.setPreferredSize(new Dimension(308,20));
		txtDescCategoria.setMinimumSize(new Dimension(308,20));
		txtDescCategoria.setMaximumSize(new Dimension(308, 20));
		panel.add(txtDescCategoria,cons);

		painelCentral.add(panel, BorderLayout.NORTH);
		
		// Resolves a typed category code as soon as the user leaves the field, so validaCampos can
		// later see "Não cadastrado" for unknown codes.
		txtCodCategoria.addFocusListener(new FocusAdapter(){
		     public void focusLost(FocusEvent e){
		     	try{
		     	  buscaDadosCategoria();
		     	}catch(Exception e1){
		     	  ErrorLogger.mostraMensagem(CadastroProdutos.this, e1.getMessage(), e1.getStackTrace(), "Cadastro de Produto (229)");
		     	}
		     }
		});
		
	}
	
	/** Controle de campos editáveis, habilitados ou não. */
	protected void controlaCampos() {
		// Each input field is enabled only while the status is 2 or 3; the code field is left out
		// on purpose and stays disabled.
		txtDescricao.setEnabled(habilitaDesabilitaCampo());
		txtCodCategoria.setEnabled(habilitaDesabilitaCampo());
		buttonBuscaCategoria.setEnabled(habilitaDesabilitaCampo());
	}
	
	public void novo() {
		limparCampos();
		// Status 2 marks an insert, which makes salvar draw a new code from the sequence.
		setStatus(2);
		controlaCampos();
		txtDescricao.grabFocus();
	}
	
	private boolean pesquisar(){
		
		Hashtable resultado = null;
		boolean retorno = false;
		
		// A null result is read as "nothing selected"; only a non-null row fills the fields and
		// makes this return true.
		resultado = Pesquisas.produto(getTopLevelAncestor(),false);
		retorno = resultado != null;
		
		if(retorno){
			// Column keys of the search row map straight onto the four fields; a missing key would
			// throw NullPointerException on toString.
			txtCodigo.setText(resultado.get("pal_codigo").toString());
			txtDescricao.setText(resultado.get("pal_descricao").toString());
			txtCodCategoria.setText(resultado.get("cpl_codigo").toString());
			txtDescCategoria.setText(resultado.get("cpl_descricao").toString());
			txtDescCategoria.setHorizontalAlignment(JTextField.LEFT);
			txtDescCategoria.updateUI();
		}
		txtCodigo.requestFocus();
		
		return retorno;
	}
	
	
	/** Limpa todos os campos da tela */
	protected void limparCampos() {	
		txtCodigo.clear();
		txtDescricao.clear();
		txtCodCategoria.clear();
		txtDescCategoria.clear();
	}
	
	public void salvar() {
		
		if (validaCampos()) {
		  Statement statement	= Conexao.getStatementTratandoShutdown(); 
			
			try{
					
					String codigo;
				
					// recupera sequence
					if(getStatus() == 2) {
						codigo = DBUtil.getSequencia(statement,"produtoalimentos",true);
					} else {
						codigo = txtCodigo.getText();
					}
						
					StringBuilder driver = new StringBuilder();
					
					// Mode 0 is used for an insert and 2 for anything else, matching the status
					// check above.
					SalvaDados salvar = new SalvaDados("produtoalimentos",(getStatus()==2?0:2));
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("fil_codigo",	2,false,true,Variaveis.filialPadrao);
					salvar.adicionaCampo("cpl_codigo",2,false,true,txtCodCategoria.getText());
					salvar.adicionaCampo("pal_codigo",2, false,true, codigo);
					// With automatic quoting turned off, the description is passed through
					// getTextDBEscape.
					salvar.adicionaCampo("pal_descricao",0,false,false,txtDescricao.getTextDBEscape());
					
					//------------------------------------------
					// AUTO COPIA
					//------------------------------------------	
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaProdutoAlimentos(), "produtoalimentos", Integer.parseInt(codigo));
					
					// Recorded only after the write succeeds, so a failed save leaves the previous
					// value in place.
					retornoParaPesquisa = codigo;
					
					Conexao.arquivaSQL();
				
			}catch(Exception e){
				ErrorLogger.mostraMensagem(this, "Não foi possível gravar dados.\n" + e.getMessage(), e.getStackTrace());
				// A failure while undoing is ignored, so the original error is the only message
				// shown.
				try {Conexao.anulaSQL();} catch (Exception e1) {}
			}
			// The form is cleared and returned to status 1 even after a failed save, so the typed
			// data is lost in that case.
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	public void cancelar(){
		// Only a YES answer discards the edit; any other answer keeps the current status and
		// fields.
		if (Funcoes.mensagem(this,"As informações adicionadas serão perdidas.",Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	
	private boolean habilitaDesabilitaCampo(){
		return getStatus() == 3 || getStatus() == 2;
	}
	
	public static long getModuloAcesso(){
		// Same parsing as the other permission codes: the result is 105400100.
		return Long.valueOf("0105400100");
	}
	
	public void excluir() {
		limparCampos();
		if(pesquisar()){
			if (Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION) {
				// The form leaves edit mode before the delete runs, so fields are disabled whether
				// or not the delete succeeds.
				setStatus(1);
				controlaCampos();
				
				try {
						Statement statement = Conexao.getStatement();
						// If no statement is available, nothing is deleted and no message is
						// shown.
						if(statement != null) {
							SalvaDados del = new SalvaDados("produtoalimentos",SalvaDados.DELETE);
							del.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
							// The delete key uses the same three columns as the save: branch,
							// product code and category code.
							del.adicionaCampo("pal_codigo",2, false,true, txtCodigo.getText());
							del.adicionaCampo("cpl_codigo",2,false,true,txtCodCategoria.getText());
							
							DBUtil.gravaAutoCopia(statement, del, "fil_codigo", Variaveis.filialPadrao);
							Conexao.arquivaSQL();
						}
				} catch (Exception ex) {
					try {Conexao.anulaSQL();} catch (Exception e) {}
					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(),ex.getStackTrace(), "Cadastro de Produto");
				}
			}
		}
		// Runs on every path, including a cancelled search or a declined confirmation.
		limparCampos();
	}
	
	public void editar() {
		limparCampos();
		if(pesquisar()){
			setStatus(3);
			controlaCampos();
			txtDescricao.grabFocus();	        
		}
	}
	
	public void fechar(){
		// Closing is immediate at status 1; in any other status it waits for a YES answer to the
		// confirmation.
		if( getStatus() == 1 ||
			JOptionPane.YES_OPTION==Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA)){
			this.setVisible(false);
		}
	}
	
	
	/** Validação dos campos ao salvar ou cancelar. */
	public boolean validaCampos() {
		if (Funcoes.textoVazio(txtDescricao.getText())) {
			Funcoes.mensagem(this, "Informe a descrição.",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtDescricao);
			return false;
		}
		// Both an empty code and the "Não cadastrado" sentinel set by buscaDadosCategoria reject
		// the save.
		if (Funcoes.textoVazio(txtCodCategoria.getText()) || txtDescCategoria.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Categoria Inválida.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtCodCategoria);
			return false;
		}
		return true;
	}

	/**
	 * Retorna o valor da chave <code>identificador</code>
	 * @return <code>String</code> - Valor para pesquisa
	 **/
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}
	
	/**
	 * Retorna o campo retorno para pesquisa da tela.
	 **/
	public String getCampoRetornoParaPesquisa() {
		return "pal_codigo";
	}
	
	public void pressioneiF2() {
		// F2 opens the category search only while the category code field has focus; elsewhere it
		// does nothing.
		if(txtCodCategoria.hasFocus()){
			buscaCategoria();
		}
	}

  @Override
  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == buttonBuscaCategoria){
      buscaCategoria();
    }
  }
  
  private void buscaCategoria(){
    CategoriaProdutoVO categoria = new CategoriaProdutoVO();
    // Starts the dialog from an empty VO; a null result, such as a cancelled search, leaves both
    // category fields unchanged.
    categoria = (CategoriaProdutoVO)categoriaService.pesquisaVO(getTopLevelAncestor(), categoria, "Pesquisando Categorias de Produtos", true);
    if(categoria != null){
      txtCodCategoria.setText(String.valueOf(categoria.getCodigo()));
      txtDescCategoria.setText(categoria.getDescricao());
    }
  }
  
  private void buscaDadosCategoria() throws Exception{
    // An empty code skips the lookup, so the category description keeps whatever it held before.
    if(!Funcoes.textoVazio(txtCodCategoria.getText())){
      CategoriaProdutoVO categoriaVO = (CategoriaProdutoVO)categoriaService.getVO(txtCodCategoria.getText());
      if(categoriaVO != null){
        txtCodCategoria.setText(String.valueOf(categoriaVO.getCodigo()));
        txtDescCategoria.setText(categoriaVO.getDescricao());
      } else {
        txtDescCategoria.setText("Não cadastrado");
      }
    }
  }
}
