/*
 * Runs a modal dialog that picks the branches to block for a convenio and writes their codes back
 * into the Convenio screen. A code typed in the field is looked up through FilialService when the
 * field loses focus, or a branch is chosen with the search button or F2, and the add button puts
 * it in the table. Each table row keeps the FilialVO in its third cell. OK copies the rows into
 * filialVOsTemp and writes the comma-separated codes into the Convenio field, while Cancel empties
 * the table and puts back the convenio's stored text. setTelaconvenio and setConvenioVO must be
 * called before OK or Cancel is pressed, and montarTabelaComDados rebuilds the table before each
 * showing.
 */
package evtevex.laboratorio.cadastro;

import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.FilialService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Tela para escolha de filiais para bloqueio de convenio. 
 *
 */
class BloqueioFiliais extends JDialog implements ActionListener {
	
	/**
	 * Title passed to the dialog by both parent constructors.
	 */
	private final static String DESCRICAO_TELA = "Bloqueio de filiais";

	/**
	 * All buttons register this dialog as listener, so actionPerformed tells them apart only by
	 * comparing the event source reference; buttonAddFilial shares the "OK" label and mnemonic
	 * with buttonOk.
	 */
	private JButton buttonFechar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this);
	
	private JLabel jLabelFilial = new JLabel("Filial:");
	private JLabel jLabelFilialDescricao = new JLabel();
	
	private JButton buttonPesquisaFilial = ComponenteFactory.novoJButton(this, true);
	        
	private TTextField textFieldCodigoFilial = ComponenteFactory.novoTTextField(10, 1);
	private JButton buttonAddFilial = ComponenteFactory.novoJButton("OK", 'O', this);
	        
	/**
	 * Only two header names are declared, but addLinhaFilial stores a third value per row (the
	 * FilialVO), and every reader fetches it with getValueAt(linha, 2).
	 */
	private ModeloGridTable modeloFilial = new ModeloGridTable(new String[] { "Código", "Descrição" });
	private JTable tableFilial = new JTable(modeloFilial);
	private JScrollPane scrollFilial = new JScrollPane(tableFilial);
    
	private FilialService filialService = new FilialService();
	/**
	 * Branch resolved from the code field by focusLost or pesquisarFilial; addFilialAoModelo reads
	 * it and sets it to null once added.
	 */
	private FilialVO filialVO = new FilialVO();
	private boolean confirmouBloqueioFilial = false;
	private String filialParaBloqueio = "";
	private ConvenioVO convenioVO;
	/**
	 * Confirmed selection that outlives a single showing of the dialog; being a HashSet, duplicate
	 * detection here depends on FilialVO's equals and hashCode.
	 */
	private Set<FilialVO> filialVOsTemp = new HashSet<FilialVO>();
	private Convenio telaconvenio;
	
	/**
	 * Leaves the dialog without layout, sizing or listeners because iniciar is not called;
	 * novaInstancia builds a usable dialog from a Frame or Dialog parent.
	 */
	public BloqueioFiliais() {
		// construtor default para compatibilizar o uso do componente nos forms de cadastros.
	}
	
	/**
	 * Contrator da classe
	 * @param pai
	 */
    public BloqueioFiliais(Frame pai) {
    	// The true flag makes the dialog modal, so showing it blocks the caller until dispose.
    	super(pai, DESCRICAO_TELA, true);
    	iniciar();
    }
 
    /**
     * Construtor da Classe
     * @param pai
     */    
    public BloqueioFiliais(Dialog pai) {
    	super(pai, DESCRICAO_TELA, true);
    	iniciar();
	}    
    
    /**
     * @param convenioVO - Passar atributo do objeto tela Convenio
     */
    public void setConvenioVO(ConvenioVO convenioVO) {
    	this.convenioVO = convenioVO;    	
    }
    
	public void actionPerformed(ActionEvent e) {
		if( e.getSource() == buttonOk ) {
			this.confirmouBloqueioFilial = true;					
			
			// Emptied first so rows deleted from the table do not remain in the confirmed set.
			filialVOsTemp.clear();
			
			for(int linha = 0; linha < modeloFilial.getRowCount(); linha++) {
				FilialVO vo = (FilialVO)modeloFilial.getValueAt(linha, 2);
				filialVOsTemp.add(vo);
			}
			
			// zerando o conteudo da textfield 
			// prepare-o para inserir os dados.
			
			telaconvenio.gettextFieldFilialBloqueada().clear();
			// Rows with codes 3 and 7 give the text "3, 7", built by getFilialParaBloqueio from
			// the table as it is now.
			telaconvenio.gettextFieldFilialBloqueada().setText(getFilialParaBloqueio());
			
	    	dispose();			
		}
		else if( e.getSource() == buttonFechar ) {			
			// Cancel also empties filialVOsTemp, so the next montarTabelaComDados falls back to
			// the codes stored in convenioVO (or to an empty table when none are stored).
			this.confirmouBloqueioFilial = false;
			
			filialVOsTemp.clear();
			modeloFilial.clear();
			
			telaconvenio.gettextFieldFilialBloqueada().clear();
			// Dereferences convenioVO, so setConvenioVO must have been called before Cancel is
			// pressed.
			telaconvenio.gettextFieldFilialBloqueada().setText(convenioVO.getFiliaisProibidas());
			
	    	dispose();
		}
		else if( e.getSource() == buttonAddFilial ) {
			addFilialAoModelo();
		}
		else if( e.getSource() == buttonPesquisaFilial ) {
			pesquisarFilial();
		}	
	}
	
	/**
	 * Adds the branch held in filialVO, warning on a duplicate code; with no resolved branch it
	 * only clears the input fields and refocuses the code field.
	 */
	private void addFilialAoModelo() {
		if (filialVO != null && filialVO.getCodigo() != null) {
			// Verifica se já existe a filial no modelo
			for (int linha = 0; linha < modeloFilial.getRowCount(); linha++) {
				FilialVO vo = (FilialVO) modeloFilial.getValueAt(linha, 2);
				// Duplicates are detected by equal codigo values, not by object identity.
				if (vo.getCodigo().equals(filialVO.getCodigo())) {
					Funcoes.mensagem(this, "Filial já foi adicionada", Funcoes.MENSAGEM_AVISO);
					return;
				}
			}
			// Neste ponto está ok para inserir...
			addLinhaFilial(filialVO);

			// Resetando as variáveis e setando o foco do modelo
			textFieldCodigoFilial.setText("");
			jLabelFilialDescricao.setText("");
			// Nulling forces a new lookup before the same click can add another row.
			this.filialVO = null;
			ScreenUtil.requisitarFoco(textFieldCodigoFilial);
		}
		else {
			textFieldCodigoFilial.setText("");
			jLabelFilialDescricao.setText("");
			ScreenUtil.requisitarFoco(textFieldCodigoFilial);
		}
	}

	/**
	 * Unlike addFilialAoModelo, a duplicate code is skipped silently, which suits bulk loading in
	 * montarTabelaComDados.
	 */
	private void addLinhaFilial(FilialVO filialVO) {
		// Verifica se já existe a filial no modelo
		for (int linha = 0; linha < modeloFilial.getRowCount(); linha++) {
			FilialVO vo = (FilialVO) modeloFilial.getValueAt(linha, 2);
			if (vo.getCodigo().equals(filialVO.getCodigo())) {
				return;
			}
		}
		// Row layout is code, description, then the FilialVO itself in the third cell.
		modeloFilial.addLine(new Object[] { filialVO.getCodigo(), filialVO.getDescricao(), filialVO });
	}

	public boolean isConfirmouBloqueioFilial() {
		return confirmouBloqueioFilial;
	}
	
	private void iniciar(){
		JPanel panelPrincipal = new JPanel(new GridBagLayout());
		
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panelPrincipal, BorderLayout.CENTER);
        
        setPreferredSize(new Dimension(510, 218));
        ScreenUtil.setBorda(new JComponent[] { jLabelFilialDescricao }, new TitledBorder(""));
        
        modeloFilial.setColumnSize(new int[] { 80, 0 }, tableFilial);
        
        // Layout Tela
        GridBagConstraints bagConstraintsTela = new GridBagConstraints(); 
        // These constraints only place the bottom OK/Cancel panel, which takes all spare space
        // (weights 1, fill BOTH).
        bagConstraintsTela.insets = new Insets(1, 0, 0, 1);
        bagConstraintsTela.gridy = 0;
        bagConstraintsTela.gridx = 0;
        bagConstraintsTela.weightx = 1; 
        bagConstraintsTela.weighty = 1;
        bagConstraintsTela.fill = GridBagConstraints.BOTH;
        bagConstraintsTela.anchor = GridBagConstraints.WEST;
        
        GridBagConstraints bagConstraintsComponentes = new GridBagConstraints();
        bagConstraintsComponentes.insets = new Insets(1, 0, 0, 1);
        bagConstraintsComponentes.gridy = 0;
        bagConstraintsComponentes.gridx = 0;
        bagConstraintsComponentes.weightx = 0;
        bagConstraintsComponentes.weighty = 0;
        bagConstraintsComponentes.fill = GridBagConstraints.EAST;
        bagConstraintsComponentes.anchor = GridBagConstraints.EAST;
        
        panelPrincipal.add(jLabelFilial, bagConstraintsComponentes);
        bagConstraintsComponentes.gridx++;
        
        textFieldCodigoFilial.setPreferredSize(new Dimension(80, 20));
        textFieldCodigoFilial.setMinimumSize(new Dimension(80, 20));
        panelPrincipal.add(textFieldCodigoFilial, bagConstraintsComponentes);
        bagConstraintsComponentes.gridx++;
        bagConstraintsComponentes.insets = new Insets(1, 0, 0, 0);
        
        buttonPesquisaFilial.setPreferredSize(new Dimension(20, 20));
        buttonPesquisaFilial.setMinimumSize(new Dimension(20, 20)); 
        panelPrincipal.add(buttonPesquisaFilial, bagConstraintsComponentes);
        bagConstraintsComponentes.insets = new Insets(1, 0, 0, 1);
        bagConstraintsComponentes.gridx++;
        
        jLabelFilialDescricao.setPreferredSize(new Dimension(322, 20));
        jLabelFilialDescricao.setMinimumSize(new Dimension(322, 20));  
        panelPrincipal.add(jLabelFilialDescricao, bagConstraintsComponentes);
        bagConstraintsComponentes.fill = GridBagConstraints.EAST;
        bagConstraintsComponentes.gridx++;
        
        buttonAddFilial.setPreferredSize(new Dimension(55, 20));
        buttonAddFilial.setMinimumSize(new Dimension(55, 20));  
        panelPrincipal.add(buttonAddFilial, bagConstraintsComponentes);
        
        bagConstraintsComponentes.gridx = 0;
        bagConstraintsComponentes.gridy++;
        // The table spans the five cells of the input row above it.
        bagConstraintsComponentes.gridwidth = 5;
        bagConstraintsComponentes.fill = GridBagConstraints.BOTH;
        
        scrollFilial.setPreferredSize(new Dimension(40, 120));
        scrollFilial.setMinimumSize(new Dimension(40, 120));
        panelPrincipal.add(scrollFilial, bagConstraintsComponentes);
        
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jPanel.add(buttonOk);
        jPanel.add(buttonFechar);
        
        // Row 2 puts the button panel below the table, which sits in row 1.
        bagConstraintsTela.gridy = 2;
        bagConstraintsTela.gridx = 0;
        bagConstraintsTela.gridwidth = 5;
        panelPrincipal.add(jPanel, bagConstraintsTela);
        
        // Listeners
        textFieldCodigoFilial.addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        		// F2 in the code field opens the same search as the magnifier button.
        		if (e.getKeyCode() == KeyEvent.VK_F2) {
        			pesquisarFilial();
        		}
        	}
        });
      
        textFieldCodigoFilial.addFocusListener(new FocusAdapter() {
        	public void focusLost(FocusEvent e) {
        		try {
                    // Cleared first so a stale description never stays next to a changed code.
                    jLabelFilialDescricao.setText("");
                    if (!Funcoes.textoVazio(textFieldCodigoFilial.getText())) {
                        // filialVO is replaced by the lookup result, so an unknown code leaves it
                        // null and a later add click goes to the reset branch.
                        filialVO = (FilialVO) filialService.getVO(textFieldCodigoFilial.getText());
                        if (filialVO != null) {
                        	// Rewrites the field with the code as the service returns it,
                        	// normalizing what the user typed.
                        	textFieldCodigoFilial.setText(filialVO.getCodigo().toString());
                        	jLabelFilialDescricao.setText(filialVO.getDescricao());
                        } else {
                        	jLabelFilialDescricao.setText("Não cadastrado");
                            textFieldCodigoFilial.selectAll();
                        }
                    }
                } catch (Exception e1) {
                    Funcoes.mensagem(BloqueioFiliais.this, "Não foi possível consultar filial.", Funcoes.MENSAGEM_ERRO);
                }
        	}
        });
        
        tableFilial.addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {        		
        		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        			int row = ((JTable)e.getSource()).getSelectedRow(); 
        			// getSelectedRow returns -1 when nothing is selected, so Delete without a
        			// selection does nothing.
        			if (row >= 0) {
        				int resp = Funcoes.mensagem(BloqueioFiliais.this, "Deseja remover a filial da composição ?", Funcoes.MENSAGEM_PERGUNTA);
        				// YES_OPTION is taken as the confirmation; the row leaves only the
        				// table until OK is pressed.
        				if (resp == JOptionPane.YES_OPTION) {
        					modeloFilial.removeLine(row);
        				}
        			}        			
        		}
        	}
        });
        
        // pack lays out the components, then setSize forces the fixed 510x218 preferred size
        // before resizing is disabled.
        pack();
        setSize(getPreferredSize());
        setResizable(false);
        
        Funcoes.montaEnter(panelPrincipal);
        ScreenUtil.centralizar(this);
	}

	/**
	 * Returns the field itself, so callers see and can change the live set.
	 */
	public Set<FilialVO> getFilialVOsTemp() {
		return filialVOsTemp;
	}
		
	/**
	 * Monta a tabela com os dados que já foram preenchidos anteriormente, ou seja, onde já tinham filiais bloqueadas.
	 */
	public void montarTabelaComDados() {        
		modeloFilial.clear();      
		
		// With no stored codes, the table shows only what was confirmed earlier in this dialog.
		if (convenioVO == null || Funcoes.textoVazio(convenioVO.getFiliaisProibidas())){
			
			// itera sobre as filiais guardadas no set temporario.
        	for ( FilialVO filialVO : filialVOsTemp ) {
        		addLinhaFilial(filialVO);
        	}
		}
		else {
			 try {
                 Set<FilialVO> filialVOs = new HashSet<FilialVO>();
                 
                 // Stored text "1, x, 12" becomes "1, 12", giving the clause " where fil_codigo in
                 // ( 1, 12)".
                 String codigosFiliais = montarCodigosFiliais(convenioVO.getFiliaisProibidas());
                 if (!Funcoes.textoVazio(codigosFiliais)) {
                     StringBuilder whereSql = new StringBuilder();
                     whereSql.append(" where fil_codigo in ( ").append(codigosFiliais).append(")");
                     filialVOs = filialService.loadVO(whereSql.toString());
                 
                     // Seeds the confirmed set from the database only when nothing has been
                     // confirmed yet; after OK with an empty table the flag is true, so the table
                     // stays empty even with stored codes.
                     if (filialVOsTemp.isEmpty() && !this.confirmouBloqueioFilial) {
                     	// nada confirmado... fica tudo como era antes
                     	filialVOsTemp.addAll(filialVOs);                    	 
                     }                 
                 }
                 
                 // itera sobre as filiais guardadas no set temporario.
                 
                 for (FilialVO filialVO : filialVOsTemp) {
                	 addLinhaFilial(filialVO);
                 }
             }
             catch (Exception e) {
                 // Errors are reported against the main Laboratorio window rather than this
                 // dialog.
                 Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível preencher tabela de filiais proibidas.", Funcoes.MENSAGEM_ERRO);
             }			
		}
		
		// Clears the input fields so each showing starts with no pending branch in them.
		textFieldCodigoFilial.setText("");
        jLabelFilialDescricao.setText("");
	}

	/**
	 * Monta a lista de códigos numéricos de filiais, separados por vírgula,
	 * a partir do texto gravado no convênio.
	 */
	private String montarCodigosFiliais(String filiais) {
		StringBuilder codigos = new StringBuilder();
		// split drops trailing empty pieces, and blank or non-numeric pieces fail the \d+ test, so
		// " 01, ab,7 , " yields "01, 7" with leading zeros kept.
		for (String codigo : filiais.split(",")) {
			String valor = codigo.trim();
			if (valor.matches("\\d+")) {
				// The separator is added only between accepted codes, so no leading or trailing
				// comma appears.
				if (codigos.length() > 0) {
					codigos.append(", ");
				}
				codigos.append(valor);
			}
		}
		return codigos.toString();
	}

	/**
	 * Compõe os códigos das filiais da tabela separados por vírgula,
	 * no formato usado pelo select IN().
	 */
	
	public String getFilialParaBloqueio(){
		/*
		 *  iterando sobre o modelo da tabela para retornar a composição da string 
		 *  nesta forma " 00, 03, 06 "
		 */
    	// reset no metodo para não trazer mais de uma composição.
    	this.filialParaBloqueio = "";
		
		int total = modeloFilial.getRowCount();
		
		for ( int linha = 0; linha < total; linha++ ){			
            FilialVO filialVO = (FilialVO) modeloFilial.getValueAt(linha, 2);
            this.filialParaBloqueio += filialVO.getCodigo().toString();

            // The separator goes only between entries: codes 2, 5 and 9 give "2, 5, 9", and an
            // empty table gives "".
            if ( linha < total - 1 ){
            	this.filialParaBloqueio += ", ";
			}
		}
		
		return this.filialParaBloqueio;
	}
	
	private void pesquisarFilial() {
		// The result always replaces filialVO; if it is null the field keeps its old text but the
		// add button will find no branch.
		filialVO = (FilialVO) filialService.pesquisaVO(
				Laboratorio.getInstancia(), new FilialVO(), "Buscando filiais",
				true);

		if (filialVO != null) {
			textFieldCodigoFilial.setText(filialVO.getCodigo().toString());
			jLabelFilialDescricao.setText(filialVO.getDescricao());
			ScreenUtil.requisitarFoco(textFieldCodigoFilial);
		}
	}	
	
	/**
	 * Cria uma nova instancia do dialog, conforme o pai passado como parâmetro
	 *  
	 * @param pai - Frame ou Dialog  
	 */	
	public BloqueioFiliais novaInstancia(Object pai) {
        // Builds a fresh dialog that shares none of this instance's state; any parent that is
        // neither Frame nor Dialog yields null.
        if (pai instanceof Frame) {
            return new BloqueioFiliais((Frame)pai);
        } else if (pai instanceof Dialog) {
            return new BloqueioFiliais((Dialog)pai);
        } else {
        	return null;
        }		
	}

	/**
	 * Resets only the confirmation flag and the confirmed set; the table and convenioVO stay as
	 * they are until montarTabelaComDados runs again.
	 */
	public void limparVariaveis() {
		this.confirmouBloqueioFilial = false;
		filialVOsTemp.clear();
		
	}
	
	// referencia para a tela convenio, para atualizar o campo de filiais bloqueadas:
	// em caso de 'OK' grava a nova lista; em 'Cancelar' mantém como ja tinha sido preenchido.
	public void setTelaconvenio(Convenio telaconvenio) {
		this.telaconvenio = telaconvenio;
	}	
	
}
