/*
 * Swing screen for looking up an outgoing invoice by code and showing it in an embedded
 * EstornoCancelamentoNota panel. Novo opens the code field. The user then types a code, which is
 * checked when the field loses focus, or picks one from the search dialog. Either route sets the
 * series-selected state, which enables Carregar. Carregar fetches the full bean through
 * NotaFiscalService and hands it to the panel. The int status is the shared state, and every
 * change to it must be followed by controlaCampos so the button and field enablement matches it.
 */
package evtevex.laboratorio.consultas.faturamento;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.EstornoCancelamentoNota;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NotaFiscalConsulta extends FrmPadrao implements ActionListener {
	
	/**
	 * Screen states read only by controlaCampos: NONE locks the code field and both lookup
	 * buttons, NOTANOTSEL and NOTASEL open the field and the search button, and SERIESEL also
	 * enables Carregar.
	 */
	private final int STATUS_NONE       = 0;
	private final int STATUS_NOTANOTSEL = 1;
	private final int STATUS_NOTASEL    = 2;
	private final int STATUS_SERIESEL   = 3;
	/**
	 * Starts at NONE, so the constructor's controlaCampos call leaves the code field disabled
	 * until Novo is pressed.
	 */
	private int status = STATUS_NONE;
   
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JPanel painelCentral = new JPanel(new GridBagLayout());
    private JLabel labelNotaFiscal = new JLabel("Código Nota Fiscal:");
    private TTextField textNotaFiscal = new TTextField(8,TTextField.TEXTO);
    private JButton buttonBuscaNotaFiscal =ComponenteFactory.novoJButton(this, true);
    private JButton buttonCarregarCadastro =ComponenteFactory.novoJButton("Carregar", this);
    private EstornoCancelamentoNota painelNota = null;
    /**
     * Holds the bean from the most recent Carregar attempt. It is assigned only there, from the
     * service result.
     */
    private NotaFiscalBean notaFiscalBean = null;
       
    public NotaFiscalConsulta() {
       setLayout(new BorderLayout());
       add(painelCentral, BorderLayout.CENTER);
       Funcoes.montaEnter(painelCentral);
       add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonNovo, buttonFechar }), BorderLayout.SOUTH);
       Funcoes.criaBarraDescricao(this, "Nota Fiscal de Saída", "Visualização das Notas Fiscais", "consultas/consulta_fat_nf.jpg");

       painelCentral.setLayout(new GridBagLayout());
       
       painelNota = new EstornoCancelamentoNota("", "", false, false, "", (float) 0.8, true);
       painelNota.setBorder(BorderFactory.createEtchedBorder());
       painelNota.controlaCampos();
       
       JPanel painelPesquisa = new JPanel();
       painelPesquisa.setPreferredSize(new Dimension(100, 100));
       painelPesquisa.setLayout(new GridBagLayout());
       textNotaFiscal.setPreferredSize(new Dimension(100, 20));
       textNotaFiscal.setMinimumSize(new Dimension(100, 20));
       textNotaFiscal.addKeyListener(new KeyAdapter() {
		public void keyReleased(KeyEvent e) {
		   	// F2 in the code field opens the same search dialog as the search button.
		   	if(e.getKeyCode() == KeyEvent.VK_F2){
		   	   buttonBuscaNotaFiscal.doClick();
		   	}
		}});
       
       buttonBuscaNotaFiscal.setPreferredSize(new Dimension(20, 20));
       buttonBuscaNotaFiscal.setMinimumSize(new Dimension(20, 20));
       buttonCarregarCadastro.setPreferredSize(new Dimension(80, 20));
       buttonCarregarCadastro.setMinimumSize(new Dimension(80, 20));
       
       // One constraints object is reused for every add. This works because GridBagLayout copies
       // the constraints when a component is added, so later edits do not affect components
       // already placed.
       GridBagConstraints c = new GridBagConstraints();

       //colune
       c.gridx = 0;
       
       //line
       c.gridy = 0;
       
       c.gridheight = 1;
       
       c.gridwidth = 1;
       
       c.weightx = 0.0;
       
       c.weighty = 0.0;
       
       c.anchor = GridBagConstraints.WEST;
       
       c.fill = GridBagConstraints.NONE;
     
       painelPesquisa.add(labelNotaFiscal, c);
       
       c.gridx++;
       
       painelPesquisa.add(textNotaFiscal, c);
       
       c.gridx++;
       
       painelPesquisa.add(buttonBuscaNotaFiscal, c);
       
       c.gridx++;
       
       painelPesquisa.add(buttonCarregarCadastro, c);
       
       c.gridx++;
       
       c.fill = GridBagConstraints.HORIZONTAL;
       
       c.weightx = 1;
       
       // This empty label takes all spare width (weightx 1, horizontal fill), which keeps the
       // label, field and buttons packed against the left edge.
       painelPesquisa.add(new JLabel(""), c);
       
       // The constraints are reset for painelCentral: row 0 holds the search strip with no
       // vertical weight, so it keeps its height.
       c.gridx = 0;
       c.gridy = 0;
       c.gridheight = 1;
       c.gridwidth = 1;
       c.weightx = 0.0;
       c.weighty = 0.0;
       c.anchor = GridBagConstraints.WEST;
       c.fill = GridBagConstraints.HORIZONTAL;
       c.insets = new Insets(4, 4, 4, 4);
       painelCentral.add(painelPesquisa, c);
       
       
       // Row 1 gets weight 1 in both directions with BOTH fill, so the invoice panel absorbs all
       // remaining space.
       c.gridx = 0;
       c.gridy++;
       c.gridwidth = 1;
       c.weightx = 1;
       c.weighty = 1;
       c.fill = GridBagConstraints.BOTH;
       c.insets = new Insets(4, 4, 4, 4);
       painelCentral.add(painelNota, c);
       
       
       // Status is still NONE here, so the code field and both lookup buttons start disabled.
       controlaCampos();

       buttonNovo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		   // Novo acts only while the code field is focusable. It moves to NOTANOTSEL, clears the
		   // field and the panel, and focuses the field.
		   if(textNotaFiscal.isFocusable()){
		   	  status = STATUS_NOTANOTSEL;
		   	  controlaCampos();
		   	  limparDados();
		   	  painelNota.limparCampos();
		   	  ScreenUtil.requisitarFoco(textNotaFiscal);
		   }
		}});
       
       buttonFechar.addActionListener(new ActionListener() {
     		public void actionPerformed(ActionEvent e) {
     		   fechar();
     		}});
       buttonBuscaNotaFiscal.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    NotaFiscalService notaService = new NotaFiscalService();
	        NotaFiscalVO auxVO = new NotaFiscalVO();
   		   // The dialog returns null when nothing is chosen. In that case status is left
   		   // unchanged, but controlaCampos still reapplies it below.
   		   auxVO = (NotaFiscalVO)notaService.pesquisaVO(Laboratorio.getInstancia(),auxVO,"Pesquisa de Nota Fiscal", true);
		   if(auxVO!=null){			   			 
			   // The chosen code is written back into the field because Carregar reads the code
			   // only from there.
			   textNotaFiscal.setText(auxVO.getCodigo().toString());
			   status = STATUS_SERIESEL;
			   if(buttonCarregarCadastro.isFocusable()){
				   ScreenUtil.requisitarFoco(buttonCarregarCadastro);
			   }			   
		   }
		   controlaCampos();
		}});
       textNotaFiscal.addFocusListener(new FocusAdapter(){
		public void focusLost(FocusEvent e){
		   // A blank field skips the lookup, so tabbing out of an empty field neither calls the
		   // service nor changes status.
		   if(Funcoes.textoVazio(textNotaFiscal))
			return;
		   try {
				NotaFiscalService notaService = new NotaFiscalService();
				// Looks up the typed text in the default branch. A match rewrites the field with
				// the stored code and moves to SERIESEL. No match leaves status as it was. Any
				// exception is shown to the user with its stack trace.
				NotaFiscalVO auxVO = (NotaFiscalVO)notaService.getVO(Variaveis.filialPadrao, textNotaFiscal.getText());
				if(auxVO!=null){			   			 
					textNotaFiscal.setText(auxVO.getCodigo().toString());
					status = STATUS_SERIESEL;
					if(buttonCarregarCadastro.isFocusable()){
						 ScreenUtil.requisitarFoco(buttonCarregarCadastro);
					}			   
				}
				controlaCampos();
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(NotaFiscalConsulta.this,"Não foi possível carregar os dados da nota fiscal.\n"+ex.getMessage(), ex.getStackTrace());
			}
		}});
       
       buttonCarregarCadastro.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		   // With an empty code the screen warns and falls back to NOTANOTSEL, which disables
		   // Carregar until a code is confirmed again.
		   if (textNotaFiscal.getText().equals("")) {
			   Funcoes.mensagem(Laboratorio.getInstancia(), "Informe o número da nota.",JOptionPane.WARNING_MESSAGE);
			   status = STATUS_NOTANOTSEL;
			   controlaCampos();
			   ScreenUtil.requisitarFoco(textNotaFiscal);
			   return;
		   } else {
			  NotaFiscalService service = new NotaFiscalService();
			   try {
					// If the service throws, the screen reports "not found" and returns, leaving
					// the panel and notaFiscalBean untouched.
					notaFiscalBean = (NotaFiscalBean)service.get(Variaveis.filialPadrao,  textNotaFiscal.getText());
				} catch (Exception ex) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "A nota não foi encontrada.", JOptionPane.WARNING_MESSAGE);
					return;
				}
		   }
		   if (notaFiscalBean != null) {
		   	  preencheDadosNotaFiscal(notaFiscalBean);
		   	  // Status stays SERIESEL, so these two buttons stay disabled only until
		   	  // controlaCampos runs again, for example on Novo or when the code field loses focus
		   	  // while holding text.
		   	  buttonBuscaNotaFiscal.setEnabled(false);
		   	  buttonCarregarCadastro.setEnabled(false);
		   } else {
			  Funcoes.mensagem(Laboratorio.getInstancia(), "A nota não foi encontrada.", JOptionPane.WARNING_MESSAGE);
		   }
		}});
	}

    // As ações são tratadas pelos listeners de cada botão.
    public void actionPerformed(ActionEvent e) {
    }

	/**
	 * Clears only the code field. The invoice panel is cleared separately by its own limparCampos.
	 */
	private void limparDados() {
	   textNotaFiscal.setText("");
	}
	
	private void preencheDadosNotaFiscal(NotaFiscalBean bean){
		// The whole display of the invoice is delegated to the embedded panel.
		painelNota.novo(bean, null, true);
	}
	
	/**
	 * Full reset to NONE: the panel is cleared and its own enablement reapplied before this
	 * screen's field is emptied and locked.
	 */
	private void cancelar(boolean pularMensagem) {
	   status = STATUS_NONE;
	   painelNota.limparCampos();
	   painelNota.setStatus(1);
	   painelNota.controlaCampos();
	   limparDados();
	   controlaCampos();
	}
	
	/**
	 * Fechar and Novo are always enabled, and the other three controls follow status. For example,
	 * SERIESEL enables all five, while NONE leaves only Fechar and Novo enabled.
	 */
	private void controlaCampos() {
	   buttonFechar.setEnabled(true);
	   buttonNovo.setEnabled(true);
	   if (status == STATUS_NONE) {
		   buttonBuscaNotaFiscal.setEnabled(false);
		   buttonCarregarCadastro.setEnabled(false);
		   textNotaFiscal.setEnabled(false);
		} else if (status == STATUS_NOTANOTSEL) {
			buttonBuscaNotaFiscal.setEnabled(true);
			buttonCarregarCadastro.setEnabled(false);
			textNotaFiscal.setEnabled(true);
		} else if (status == STATUS_NOTASEL) {
			buttonBuscaNotaFiscal.setEnabled(true);
			buttonCarregarCadastro.setEnabled(false);
			textNotaFiscal.setEnabled(true);
		} else if (status == STATUS_SERIESEL) {
			buttonBuscaNotaFiscal.setEnabled(true);
			buttonCarregarCadastro.setEnabled(true);
			textNotaFiscal.setEnabled(true);
		}
	}

	private void fechar() {
	   // The embedded panel is cancelled with true, then closed, and only after that is this
	   // screen hidden.
	   painelNota.cancelar(true);
	   painelNota.fechar();
	   setVisible(false);
	}

    public static long getModuloAcesso() {
        // Returns the fixed access-module code for this screen, parsed from its string form.
        return Long.parseLong("0700100700");
    }
}
