/*
 * Provides a Swing form for maintaining standard texts ("históricos") stored in the historicos
 * table, keyed by default branch and code, each with a styled description and an optional
 * mnemonic. A status value drives the screen: novo sets 2 (new record), editar sets 3 (editing),
 * and cancel, save and delete return it to 1, after which controlaCampos enables or disables the
 * fields to match. In edit mode the record loads when the code field loses focus. On save the
 * pane's bold, italic, underline, subscript and superscript runs are turned into an HTML string by
 * descricao2Texto and written through SalvaDados. Angle brackets in the typed text are escaped on
 * save and unescaped on load.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.exame.HistoricoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class Historico extends FrmCadPadrao {
  
    /**
     * Character limit shared by the edit panel and by every styled document built for the
     * description pane; limparCampos must reuse it when it swaps in a fresh document.
     */
    private int maxLength = 500;
	
	private TTextField textCodigo = new TTextField(5,TTextField.INTEIRO);
	private JTextPane textDescricao = new JTextPane();
	/**
	 * Built with the same pane and limit that jbInit and limparCampos give the document, so the
	 * panel and the document work on one component.
	 */
	private PanelEdicao panelEdicao = new PanelEdicao(textDescricao,maxLength);
	private TTextField textMnemonico = new TTextField(5);

    private final int NEGRITO = 1;
    private final int ITALICO = 2;
    private final int SUBLINHADO = 4;
    private final int SUP = 8;
    private final int SUB = 16;
	
	/**
	 * Code of the last record saved successfully; it stays unchanged when a save fails, so the
	 * search screen receives the previous value.
	 */
	private String retornoParaPesquisa = "";
	
	/**
	 * Inicializa uma nova instância de <code>Historico</code>
	 */
    public Historico() {
        // A failure while building the screen is only reported, so the form can still open partly
        // built.
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null,ex.getMessage(), ex.getStackTrace(), "Historico (31)");
        }
        // Applied after jbInit, so that it covers the components jbInit has already added.
        Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
    }

    /**
     * Adiciona os componentes Swing para construção da tela.
     *
     * @throws Exception
     */
    public void jbInit() throws Exception {

        this.setName("Historico");
        this.setLabelDescricao("Cadastro de textos padrões para digitação");
        this.setLabelFormulario("Cadastro de históricos");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_historico.jpg"));
        
        textDescricao.setBorder(BorderFactory.createEtchedBorder());
        textDescricao.setName("textDescricao");
        // The editor kit is set before the document, so the custom document replaces the one the
        // kit would create.
        textDescricao.setEditorKit(new EditorKitNoWrap());
        DocumentoStyledHistorico style = new DocumentoStyledHistorico(textDescricao);
        style.setMaxLength(maxLength); 
        textDescricao.setDocument(style);
		
        painelCentral.setBorder(BorderFactory.createEmptyBorder(9, 0, 0, 0));
        painelCentral.setLayout(new GridBagLayout());
            
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            
            // Keeps the starting insets so the description row can undo the narrower right inset
            // given to the mnemonic field.
            Insets ioriginal = c.insets;
            
            painelCentral.add(new JLabel("Código:"),c);
            c.gridx++;
			textCodigo.setPreferredSize(new Dimension(70, 20));
			textCodigo.setMinimumSize(textCodigo.getPreferredSize());
			textCodigo.setName("textCodigo");
            painelCentral.add(textCodigo,c);
            
            // Empty panel with weightx 1 between the code and mnemonic fields, which pushes the
            // mnemonic label and field to the right edge of row 0.
            c.gridx = 2;
            c.gridwidth = 2;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            painelCentral.add(new JPanel(),c);

            Insets insets = c.insets;
            
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.gridx = 4;
            c.gridy = 0;
            painelCentral.add(new JLabel("Mnemônico:"),c);
            c.gridx++;
            c.insets = new Insets(insets.top,insets.left,insets.bottom,2);
            textMnemonico.setPreferredSize(new Dimension(70, 20));
			textMnemonico.setMinimumSize(new Dimension(70, 20));
            painelCentral.add(textMnemonico,c);
			textMnemonico.setName("textMnemonico");
                        
            c.gridx = 0;
            c.gridy++;
            painelCentral.add(new JLabel("Descrição:"),c);
            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.gridwidth = 5;
            // Restores the saved insets; the description spans columns 1 to 5 and stretches
            // horizontally.
            c.insets = ioriginal;
            textDescricao.setPreferredSize(new Dimension(400, 50));
            painelCentral.add(textDescricao,c);

            c.gridx = 1;
            c.gridy ++;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            painelCentral.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,0,0,new Component[]{panelEdicao}),c);
            
            // Final filler row with weighty 1 takes all extra vertical space, which keeps the
            // fields at the top of the panel.
            c.gridx = 0;
            c.gridy++;
            c.gridwidth = 6;
            c.weightx = 1;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            painelCentral.add(new JPanel(),c);
        
        // Runs once here with the inherited starting status, so the fields start in whatever
        // enabled state that status gives.
        this.controlaCampos();
        
		// Loads the record when the code field loses focus. The code field is enabled only in
		// status 3, so this lookup happens in edit mode.
		textCodigo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Blank or non-numeric codes are ignored, so leaving the field empty never queries
				// the database.
				if ((textCodigo.getText().trim().length() > 0) && (Funcoes.isNumeric(textCodigo.getText().trim()))) {
					Statement st = Conexao.getStatement();
					try {
						if (st != null) {
							StringBuilder bui = new StringBuilder("select his_codigo, his_descricao, his_mnemonico from historicos where fil_codigo = ");
							bui.append(Variaveis.filialPadrao);
							bui.append(" and his_codigo = ");
							bui.append(textCodigo.getText());
							ResultSet rs = Conexao.executeQuery(st,bui.toString());
							if (rs.next()) {
								// Reverses the escaping done by descricao2Texto, so "&lt;b&gt;"
								// typed by the user comes back as the literal "<b>".
								textDescricao.setText(rs.getString("his_descricao").replaceAll("&gt;", ">").replaceAll("&lt;", "<"));
								textMnemonico.setText(rs.getString("his_mnemonico"));
								// Locks the code after a hit so the loaded record cannot be
								// swapped for another before saving.
								textCodigo.setEnabled(false);
								textMnemonico.grabFocus();
							}
							else {
								Funcoes.mensagem(Historico.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
								// No match for this branch drops the form back to status 1, which
								// disables all fields.
								setStatus(1);
								controlaCampos();
							}
							// The statement is closed only when the query ran without error; an
							// exception skips straight to the message.
							st.close();
				    	}	
					}
					catch (Exception sqlex) {
						ErrorLogger.mostraMensagem(Historico.this,sqlex.getMessage(),sqlex.getStackTrace(),"Historico");
					}
				}
			}
		});
        
    }    
	
    /**
     * Retorna o código do programa
     *
     * @return long
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0101900700");
    }
    
	/**
     * Define os códigos de acesso do programa
     *
     */
    public void defineAcessos() {
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0101900701"));
        setModuloEdita(Long.parseLong("0101900702"));
        setModuloApaga(Long.parseLong("0101900703"));
    }
	
	/**
	 * Abre a tela de pesquisa
	 *
	 * @return boolean
	 */
    private boolean pesquisar() {
		
		// Opens the search dialog; a null result means the user closed it without choosing a
		// record.
		Hashtable resultado = Pesquisas.historico(this.getTopLevelAncestor(),false);
		boolean retorno = (resultado != null);
		
		if (resultado != null)
			textCodigo.setText(resultado.get("his_codigo").toString());
		
		// Focus goes to the code field in both outcomes, so a chosen code is loaded by the
		// focus-lost listener when focus leaves it.
		textCodigo.requestFocus();
		return retorno;
    }
	
	/**
	 * Cancela a operação em andamento
	 *
	 */
	public void cancelar() {
		// Fields and status are kept unless the user answers yes.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
    		limparCampos();
    		this.setStatus(1);
    		this.controlaCampos();
    	}
	}
	
	/**
	 * Executa o código para edição de um registro
	 *
	 */
	public void editar() {
		// Clears before searching, so a cancelled search still leaves empty fields.
		limparCampos();
		if (pesquisar()) {
			// Status 3 enables the code field, and grabbing focus there means the record loads
			// through the focus-lost listener as soon as the user leaves it.
			this.setStatus(3);
    		this.controlaCampos();
    		textCodigo.grabFocus();
		}   		
	}
	
	/**
	 * Executa o código para exclusão de um registro
	 *
	 */
	public void excluir() {
		
		limparCampos();
		
		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				this.setStatus(1);
				this.controlaCampos();
				try {
					Statement statement = Conexao.getStatement();
		            if (statement != null) {
		                // Delete keyed by branch and code, the same two key fields that salvar
		                // writes.
		                SalvaDados salvar = new SalvaDados("historicos",SalvaDados.DELETE);
		                salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
		                salvar.adicionaCampo("his_codigo",2,false,true,textCodigo.getText());
		                
		                DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaHistorico());
		                // arquivaSQL runs only after the delete succeeds; on failure anulaSQL runs
		                // instead, and any error it raises is ignored.
		                Conexao.arquivaSQL();
		            }
				}//try
				catch(Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this,ex.getMessage(), ex.getStackTrace(), "Historico");
					}
					catch (Exception preparex2) {
					}
				}
				
			}
		}	
		// Runs on every path, whether the user confirmed, declined or cancelled the search.
		limparCampos();
	}
	
	/**
	 * Fecha a tela
	 *
	 */
	public void fechar() {
		if ((this.getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION))
    		this.setVisible(false);
	}
	
	/**
	 * Prepara a tela para novo cadastro
	 *
	 */
    public void novo() {
		limparCampos();
		// Status 2 leaves the code field disabled, because salvar takes the new code from the
		// sequence.
		this.setStatus(2);
		this.controlaCampos();
		textMnemonico.grabFocus();
    }
	
	/**
	 * Obtém os dados da tela e salva no banco de dados
	 *
	 */
	public void salvar() {
		// Nothing is written and the status stays as it was when validation fails.
		if (this.validaCampos()) {
			Statement statement = Conexao.getStatement();
            if (statement != null) {
	    		try {
		    		String codigo = textCodigo.getText();
		    		
		    		// New records take their code from the table's sequence; edits keep the code
		    		// typed or loaded in the field.
		    		if (this.getStatus() == 2)
		    			codigo = DBUtil.getSequencia(statement,"historicos",true);
					
                    // Mode 0 is used for a new record (status 2) and mode 2 for an edit (status
                    // 3).
                    SalvaDados salvar = new SalvaDados("historicos",(this.getStatus() == 2 ? 0 : 2));
                    salvar.setAdicionarAspasSimplesString(false);
	    			salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
                    salvar.adicionaCampo("his_codigo",2,false,true, codigo);
                    // The description is stored as the HTML built by descricao2Texto, not as plain
                    // pane text.
                    salvar.adicionaCampo("his_descricao",0,true,false,StringUtil.textoDBEscape(descricao2Texto(textDescricao)));
                    salvar.adicionaCampo("his_mnemonico",0,true,false,StringUtil.textoDBEscape(textMnemonico.getText()));
                    
                    // Integer.parseInt throws on a non-numeric code; the catch below then handles
                    // it like any other save error.
                    DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaHistorico(),"historicos",Integer.parseInt(codigo));
                    
                    this.retornoParaPesquisa = codigo;
                    Conexao.arquivaSQL();
				}//try
				catch(Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this,ex.getMessage(), ex.getStackTrace(), "Historico");
					}
					catch (Exception preparex2) {
					}
				}
		    	// Clearing and the return to status 1 happen after the catch, so the form resets
		    	// even when the save failed.
		    	this.limparCampos();
	    		this.setStatus(1);
	    		this.controlaCampos();
            }
		}
	}
	
	/**
	 * Define se os componentes estarão habilitados ou não para 
	 * receber entradas do usuário
	 *
	 */
	private void controlaCampos() {
		// Only edit mode lets the user type a code; the other fields accept input in both new and
		// edit modes.
		textCodigo.setEnabled(getStatus() == 3);
		textDescricao.setEnabled((getStatus() == 3) || (getStatus() == 2));
		textMnemonico.setEnabled((getStatus() == 3) || (getStatus() == 2)); 
		if ((getStatus() == 3) || (getStatus() == 2)) {
			panelEdicao.habilitar();
		}
		else
			panelEdicao.desabilitar();
	}
	
	/**
	 * Limpa os componentes da tela
	 *
	 */
	private void limparCampos() {
		textCodigo.setText("");
		textMnemonico.clear();
		textDescricao.setText("");
		// A new document is installed each time, so styles from the previous record are dropped;
		// the limit has to be set again because it belongs to the document.
		textDescricao.setEditorKit(new EditorKitNoWrap());
		DocumentoStyledHistorico style = new DocumentoStyledHistorico(textDescricao);
        style.setMaxLength(maxLength); 
        textDescricao.setDocument(style);
	}
	
	/**
     * Faz a validação dos dados fornecidos pelo usuário
     *
     * @return boolean - <code>true</code> se os dados fornecidos passarem pela validação
     */
    public boolean validaCampos() {
		// The code checks apply only when editing; in new mode the code field is empty and the
		// sequence fills it in.
		if (this.getStatus() == 3) {
			if (textCodigo.getText().trim().length() == 0) {
				Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
	    		textCodigo.grabFocus();
	    		return false;
	    	}
			
			if (textCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(textCodigo.getText())) {
				Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
				textCodigo.selectAll();
	    		textCodigo.grabFocus();
	    		return false;
	    	}
		}

		// The duplicate check runs only when a mnemonic is given. It passes the current code,
		// which is empty for new records.
		if (!Funcoes.textoVazio(textMnemonico.getText())) {
    		HistoricoService service = new HistoricoService();
    		FilialVO filial = new FilialVO();
    		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
    		boolean jaExiste = false;
    		try {
    			jaExiste = service.existeMnemonicoRepetido(filial,textCodigo.getText(),textMnemonico.getText());
    		}
    		catch (ThreadDaoException e) {
    			// If the lookup fails, jaExiste stays false and validation goes on as if the
    			// mnemonic were unique.
    			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Historico: 391");
    		}
            if (jaExiste) {
                Funcoes.mensagem(this, "O mnemônico informado já existe",Funcoes.MENSAGEM_ERRO);
                textMnemonico.selectAll();
                textMnemonico.grabFocus();
                return false;
            }
    	}

		// Blank description text is rejected whatever styles are applied.
		if (textDescricao.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
    		textDescricao.selectAll();
    		textDescricao.grabFocus();
    		return false;
    	}

		return true;
	}
	
	/**
	 * Pega a formatação - negrito, itálico, inferior, superior e sublinhado - 
	 * atribuída ao texto digitado
	 *
	 * @return String - string no formato HTML
	 */
	public static String descricao2Texto(JTextPane editor) throws IOException,BadLocationException {
    	// Walks every element of the styled document in order and turns style changes between
    	// leaves into opening and closing tags. For "a" in bold followed by plain "b" it gives
    	// "<b>a", then "</b>b", and wraps the result as "<html><b>a</b>b</html>".
    	StyledDocument doc = editor.getStyledDocument();
        ElementIterator it = new ElementIterator(doc.getDefaultRootElement());        
        Element next = it.current();
        StringBuilder bui = new StringBuilder("");
        
        String tmp = "";
        // Becomes true once any tag has opened; if none did, the plain escaped text is returned
        // without the html wrapper.
        boolean aplicouEstilo = false;
		//Indica se já foi aberto o código de cada estilo diferente
		//Útil quando envia a sequência de caracteres sem formatação fica 
		//dentro do mesmo estilo
		boolean negritoAberto = false;
		boolean italicoAberto = false;
		boolean sublinhadoAberto = false;
        boolean subAberto = false;
        boolean supAberto = false;
        
        while((next = it.next()) != null) {
        	// ">" is replaced before "<", and "&gt;" contains no "<", so the second replacement
        	// never touches the first one's output.
        	tmp = doc.getText(next.getStartOffset(),next.getEndOffset() - next.getStartOffset()).replaceAll(">","&gt;").replaceAll("<","&lt;");
            // Branch elements and leaves that hold only a line break add nothing; line breaks
            // inside other leaves are removed below.
            if (next.isLeaf() && !tmp.equals("\n")) {
            	AttributeSet atributos = next.getAttributes();
            	// Each style opens its tag when a leaf first has it and closes it at the first
            	// later leaf without it; leaves with the same style add no extra tags.
            	if (StyleConstants.isBold(atributos)) {
            		if (!negritoAberto) {
            			bui.append("<b>");
            			negritoAberto = true;
            			aplicouEstilo = true;
            		}
            	}
            	else if (negritoAberto) {
        			bui.append("</b>");
        			negritoAberto = false;
            	}	

            	if (StyleConstants.isItalic(atributos)) {
            		if (!italicoAberto) {
            			bui.append("<i>");
            			italicoAberto = true;
            			aplicouEstilo = true;
            		}
            	}
            	else if (italicoAberto) {
        			bui.append("</i>");
        			italicoAberto = false;
            	}
            	
            	if (StyleConstants.isUnderline(atributos)) {
            		if (!sublinhadoAberto) {
            			bui.append("<u>");
            			aplicouEstilo = true;
            			sublinhadoAberto = true;
            		}
            	}
            	else if (sublinhadoAberto) {
            		sublinhadoAberto = false;
            		bui.append("</u>");
            	}
            	
            	if (StyleConstants.isSubscript(atributos)) {
            		if (!subAberto) {
            			bui.append("<sub>");
            			aplicouEstilo = true;
            			subAberto = true;
            		}
            	}
            	else if (subAberto) {
            		subAberto = false;
        			bui.append("</sub>");
            	}
            	
            	if (StyleConstants.isSuperscript(atributos)) {
            		if (!supAberto) {
            			bui.append("<sup>");
            			aplicouEstilo = true;
            			supAberto = true;
            		}
            	}
            	else if (supAberto) {
            		supAberto = false;
        			bui.append("</sup>");
            	}
            	
            	bui.append(tmp.replace("\n",""));
            }
        }
		
		// Any tags still open after the last leaf are closed in reverse order of opening (sup,
		// sub, u, i, b).
		if (aplicouEstilo) {
			if (supAberto) {
				bui.append("</sup>");
				supAberto = false;
			}	
			
			if (subAberto) {
				bui.append("</sub>");
				subAberto = false;
			}	
			
        	if (sublinhadoAberto) {
				bui.append("</u>");
				sublinhadoAberto = false;
			}	
			
        	if (italicoAberto) {
				bui.append("</i>");
				italicoAberto = false;
			}	
			
        	if (negritoAberto) {
				bui.append("</b>");
				negritoAberto = false;
        	}	
            bui.insert(0,"<html>");
        	bui.append("</html>");
    	}
    		   		
    	return bui.toString();
	}
	
	/**
	 * Envia o código para a pesquisa
	 *
	 * @return String - código do registro
	 */
	public String getRetornoParaPesquisa() {
		// Filled by salvar only after a successful write; it still holds the previous value when a
		// save fails.
		return this.retornoParaPesquisa;
	}
	
	/**
	 * Indica qual o campo do registro será retornado para a 
	 * pesquisa
	 *
	 * @return String - nome do campo
	 */
	public String getCampoRetornoParaPesquisa() {
		// Names the column whose value getRetornoParaPesquisa returns.
		return "his_codigo";
	}
}
