/*
 * A modal Swing dialog that shows and edits the payment details of one LancamentoBean, choosing
 * its layout from a numeric dialog type: an observation note, a debit authorization code, a debit
 * or credit card, a plain, post-dated or third-party cheque, a bank transfer, or Pix. The
 * constructor builds a single layout through the matching monta method, and each of those methods
 * fills its fields from the bean. The constructor then blocks in setVisible(true) until OK or
 * Cancel hides the window. OK goes through actionPerformed to the matching setDados method, which
 * writes the field values back into the same bean, so the caller reads the results from the object
 * it passed in. The cheque, transfer and Pix layouts also call preencheDadosBanco, which fills any
 * empty cheque bank fields from the bean's checking account through a DAO lookup.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The dialog is the listener for its own buttons, and it tells them apart in actionPerformed and
 * keyPressed by comparing the event source.
 */
class DialogDetalhesObservacao extends JDialog implements ActionListener, KeyListener {

	private JTextArea txtObs = new JTextArea();
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/**
	 * Holds BandeirasCartoes objects. The constructor loads every configured bandeira, and
	 * montaCartao then replaces them with only the bandeiras of the chosen operation.
	 */
	private JComboBox comboCartaoCredito = new JComboBox();
	private JButton buttonSalvar = new JButton("OK");
	private JButton buttonFechar = new JButton("Cancelar");
	private JLabel lblValidadeCartao = new JLabel("Validade:");
	private JLabel lblNumeroCartao = new JLabel("Número Cartão:");
	private JLabel lblCartaoCredito = new JLabel("Bandeira:");
	private JLabel lblBanco = new JLabel("Banco:");
	private JLabel lblAgencia = new JLabel("Agência:");
	private JLabel lblContaCheque = new JLabel("Conta:");
	private JLabel lblNumeroCheque = new JLabel("Cheque:");
	private JLabel lblPix = new JLabel("Pix:");
	private JLabel lblAutorizacao = new JLabel("Código Autorização:");
	private JLabel lblSacado = new JLabel("Sacado:");
	private JLabel lblVctoChequePre = new JLabel("Vencimento:");
	private JLabel lblNomeFuncionario = new JLabel("Nome Funcionário:");
	private JLabel lblTransferencia = new JLabel("Transferência: ");
	private JLabel lblDataTransferencia = new JLabel("Data: ");
	private TTextField textContaTransferencia = new TTextField(15, TTextField.INTEIRO);
	/**
	 * The transfer and Pix layouts use these Transferencia fields, while the cheque layout uses
	 * textBanco, textAgencia and textContaCheque, so each save routine reads its own set.
	 */
	private TTextField textBancoTransferencia = new TTextField(3, TTextField.INTEIRO);
	private TTextField textAgenciaTransferencia = new TTextField(5, TTextField.INTEIRO);
	private TTextField textTransferencia = new TTextField(5, TTextField.TEXTO);
	/**
	 * The transfer and Pix layouts share this field, which shows and takes the bean's
	 * dataVencimento in dd/MM/yyyy.
	 */
	private TTextField textDataTransferencia = new TTextField(12, TTextField.DATA);
	private TTextField textPix = new TTextField(50, TTextField.TEXTO);
	private TTextField textNumeroCheque = new TTextField(20, TTextField.TEXTO);
	private TTextField textValidadeCartao = new TTextField(10, TTextField.DATA);
	private TTextField textNumeroCartao = new TTextField(16, TTextField.TEXTO);
	private TTextField textContaCheque = new TTextField(20, TTextField.TEXTO);
	private TTextField textBanco = new TTextField(5, TTextField.INTEIRO);
	private TTextField textAgencia = new TTextField(10, TTextField.TEXTO);
	private TTextField textAutorizacao = new TTextField(40, TTextField.TEXTO);
	/**
	 * The transfer, Pix and cheque layouts share this field, and each of them loads the bean's
	 * sacado into it even when its row is not added to the panel.
	 */
	private TTextField textSacado = new TTextField(80, TTextField.TEXTO);
	/**
	 * Only the post-dated cheque layout shows this field, but every cheque layout fills it and
	 * setDadosCheque saves it.
	 */
	private TTextField textVctoChequePre = new TTextField(10, TTextField.DATA);
	private TTextField textNomeFuncionario = new TTextField(40, TTextField.TEXTO);
	/**
	 * Array contendo os cartoes disponiveis no sistema.
	 */
	private BandeirasCartoes[] cartoes = FinanceiroUtil.getCartoesCredito();
	
	/**
	 * The bean edited in place by the setDados methods. It stays null only when the constructor
	 * returns early.
	 */
	private LancamentoBean pgto = null;
	/**
	 * Selects both the layout and the save routine: 2, 4 and 5 are cheques, 3 is debit
	 * authorization, 6 is observation, 7 and 8 are debit and credit card, 9 is transfer and 10 is
	 * Pix.
	 */
	private int tipoDialog = 0;
	
	/**
	 * Building and showing happen in one call. Because the dialog is modal, the final
	 * setVisible(true) returns only after the window is hidden, so the caller finds the edits in
	 * pgto as soon as construction finishes.
	 */
	public DialogDetalhesObservacao(LancamentoBean pgto, int tipoDialog) {
	  
		// With no bean there is nothing to load or save, so no layout, buttons or listeners are
		// set up and the dialog is never shown.
		if (pgto == null) {
		  setVisible(false);
		  return;
		}
		
		this.pgto = pgto;
		this.tipoDialog = tipoDialog;
		
	  // Modality has to be set before the setVisible(true) at the end, which is what makes that
	  // call block.
	  setModal(true);
	  
	  setLayout(new BorderLayout());
	  
	  // When no bandeiras are configured the combo stays empty. The loops in montaCartao check for
	  // null, so the card layouts still open.
	  if (cartoes == null) {
	    Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhuma bandeira de cartão configurada.", JOptionPane.WARNING_MESSAGE);
	  } else {
	    for (int i = 0; i < cartoes.length; i++) {
	      comboCartaoCredito.addItem(cartoes[i]);
	    }
	  }

	  JPanel painelPrincipal = new JPanel();
	  painelPrincipal.setBorder(ScreenUtil.criarBordaVazia());
	  
	  // Tipo 2 passes 0 to montaCheque, so it gets neither the post-dated nor the third-party
	  // rows. Any tipo not listed here leaves the panel empty.
	  if (tipoDialog == 6) {
	  	montaObservacao(painelPrincipal);
	  } else if (tipoDialog == 3) {
	  	montaAutDebito(painelPrincipal);
	  } else if (tipoDialog == 7) {
	  	montaCartao(painelPrincipal, 7);
	  } else if (tipoDialog == 8) {
	  	montaCartao(painelPrincipal, 8);
	  } else if (tipoDialog == 2) {
	  	montaCheque(painelPrincipal, 0);
	  } else if (tipoDialog == 4) {
	  	montaCheque(painelPrincipal, 4);
	  } else if (tipoDialog == 5) {
	  	montaCheque(painelPrincipal, 5);
	  } else if (tipoDialog == 9) {
	  	montaTransferenciaBancaria(painelPrincipal, 9);
	  } else if (tipoDialog == 10) {
	  	montaPix(painelPrincipal, 10);
	  } 

	  painelPrincipal.setBorder(BorderFactory.createTitledBorder(""));
	  add(painelPrincipal, BorderLayout.CENTER);
		
		add(panelBotoes, BorderLayout.SOUTH);
		
		// The mnemonics give Alt+O for OK and Alt+C for Cancel.
		buttonSalvar.setMnemonic('O');
		buttonFechar.setMnemonic('C');
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonFechar);

    buttonSalvar.addActionListener(this);
    buttonFechar.addActionListener(this);

    // This runs after the monta method has set the size, so centering over the main window uses
    // the final dimensions.
    setLocationRelativeTo(Laboratorio.getInstancia());

    evtevex.util.Funcoes.montaEnter(painelPrincipal, panelBotoes);

	  setVisible(true);
	}

	/**
	 * Puts the text area in BorderLayout.CENTER so it fills the whole panel. setDadosObservacao
	 * copies its text back unchanged.
	 */
	private void montaObservacao(JPanel painelPrincipal) {
    setSize(new Dimension(300, 200));
    setTitle("Observação");

    BorderLayout layout = new BorderLayout();
    layout.setHgap(2);
    layout.setVgap(2);
    painelPrincipal.setLayout(layout);

    txtObs.setWrapStyleWord(true);//quebra a linha entre palavras inteiras
    txtObs.setLineWrap(true);//quebra a linha ao chegar ao fim do txtArea
    painelPrincipal.add(txtObs, BorderLayout.CENTER);
    
    //campos
    txtObs.setText(pgto.getObservacao());
	}

  /**
   * Shows the bean's numeroDocumento as the authorization code. setDadosAutDebito writes it back
   * and stores null when the field is blank.
   */
  private void montaAutDebito(JPanel painelPrincipal) {
    setSize(new Dimension(400, 100));
    setTitle("Detalhes Aut. Débito");

    // Setting both the preferred and the minimum size keeps GridBagLayout from shrinking the field
    // below 200 px, and weightx 1.0 below lets it take any extra width.
    textAutorizacao.setSize(new Dimension(200, 25));
    textAutorizacao.setPreferredSize(new Dimension(200, 25));
    textAutorizacao.setMinimumSize(new Dimension(200, 25));

    //PANEL PRINCIPAL
    painelPrincipal.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(lblAutorizacao, c);

    c.gridx++;
    c.gridwidth = 1;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.BOTH;
    painelPrincipal.add(textAutorizacao, c);
    
    //campos
    textAutorizacao.setText(pgto.getNumeroDocumento());
  }
  
  @SuppressWarnings("unused")
  private void montaDescontoFolha(JPanel painelPrincipal) {
    setSize(new Dimension(400, 90));
    setTitle("Desconto em Folha");

    textNomeFuncionario.setSize(new Dimension(200, 20));
    textNomeFuncionario.setPreferredSize(new Dimension(200, 20));
    textNomeFuncionario.setMinimumSize(new Dimension(200, 20));

    //PANEL PRINCIPAL
    painelPrincipal.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(lblNomeFuncionario, c);

    c.gridx++;
    c.gridwidth = 1;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.BOTH;
    painelPrincipal.add(textNomeFuncionario, c);
    
    //campos
    if (Funcoes.textoVazio(textNomeFuncionario)) {
      textNomeFuncionario.setText(pgto.getNomePagador());
    }
  }
  
  /**
   * Grid by row: banco and agência, then conta and transferência type, then data, then sacado
   * spanning columns 1 to 4. A filler panel goes underneath.
   */
  private void montaTransferenciaBancaria(JPanel painelPrincipal, int tipoCheque) {
    setTitle("Transferência Bancária");
    setSize(new Dimension(350, 170));
    
    textBancoTransferencia.setPreferredSize(new Dimension(65, 20));
    textBancoTransferencia.setMinimumSize(new Dimension(65, 20));
    textAgenciaTransferencia.setPreferredSize(new Dimension(90, 20));
    textAgenciaTransferencia.setMinimumSize(new Dimension(90, 20));
    textContaTransferencia.setPreferredSize(new Dimension(90, 20));
    textContaTransferencia.setMinimumSize(new Dimension(90, 20));
    textTransferencia.setPreferredSize(new Dimension(90, 20));
    textTransferencia.setMinimumSize(new Dimension(90, 20));
    textDataTransferencia.setPreferredSize(new Dimension(90, 20));
    textDataTransferencia.setMinimumSize(new Dimension(90, 20));
    textSacado.setPreferredSize(new Dimension(270, 20));
    textSacado.setMinimumSize(new Dimension(270, 20));

    //PANEL PRINCIPAL
    painelPrincipal.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(lblBanco, c);

    c.gridx++;
    painelPrincipal.add(textBancoTransferencia, c);

    c.gridx++;
    // The 5 px left inset sets the second label of a row apart from the field before it. Because c
    // is reused, the inset is reset to 1 for the field that follows.
    c.insets = new Insets(1, 5, 1, 0);
    painelPrincipal.add(lblAgencia, c);

    c.gridx++;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(textAgenciaTransferencia, c);

    c.gridy++;
    c.gridx = 0;
    painelPrincipal.add(lblContaCheque, c);

    c.gridx++;
    painelPrincipal.add(textContaTransferencia, c);

    c.gridx++;
    c.insets = new Insets(1, 5, 1, 0);
    painelPrincipal.add(lblTransferencia, c);

    c.gridx++;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(textTransferencia, c);

    c.gridy++;
    c.gridx = 0;
    painelPrincipal.add(lblDataTransferencia, c);

    c.gridx++;
    painelPrincipal.add(textDataTransferencia, c);

    c.gridy++;
    c.gridx = 0;
    painelPrincipal.add(lblSacado, c);

    c.gridx++;
    c.gridwidth = 4;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelPrincipal.add(textSacado, c);

    // The filler spans 6 columns with weightx and weighty 1.0, so it absorbs the leftover space
    // and the rows stay packed at the top left.
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 6;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    painelPrincipal.add(new JPanel(), c);
    
    //campos
    textBancoTransferencia.setText(pgto.getBanco() == null ? "" : String.valueOf(pgto.getBanco()));
    textAgenciaTransferencia.setText(pgto.getAgencia());
    textContaTransferencia.setText(pgto.getConta());
    textSacado.setText(pgto.getSacado());
    textTransferencia.setText(pgto.getTipoTransferencia());
    // Formats with the same dd/MM/yyyy pattern that the save routines parse, so unchanged text
    // turns back into the same day.
    textDataTransferencia.setText(Funcoes.formataData("dd/MM/yyyy", pgto.getDataVencimento()));
    
    // Runs after the bean values are loaded, so it can only fill the cheque fields that the bean
    // left empty.
    preencheDadosBanco(); //se obter via banco
  }
  
  /**
   * Uses the same grid as the transfer layout, with the Pix key in row 1, column 3 where the
   * transfer type would be. setDadosPix requires the Pix key and the date before it writes
   * anything.
   */
  private void montaPix(JPanel painelPrincipal, int tipoCheque) {
    setTitle("Pix");
    setSize(new Dimension(350, 170));
    
    textBancoTransferencia.setPreferredSize(new Dimension(65, 20));
    textBancoTransferencia.setMinimumSize(new Dimension(65, 20));
    textAgenciaTransferencia.setPreferredSize(new Dimension(90, 20));
    textAgenciaTransferencia.setMinimumSize(new Dimension(90, 20));
    textContaTransferencia.setPreferredSize(new Dimension(90, 20));
    textContaTransferencia.setMinimumSize(new Dimension(90, 20));
    textPix.setPreferredSize(new Dimension(90, 20));
    textPix.setMinimumSize(new Dimension(90, 20));
    textDataTransferencia.setPreferredSize(new Dimension(90, 20));
    textDataTransferencia.setMinimumSize(new Dimension(90, 20));
    textSacado.setPreferredSize(new Dimension(270, 20));
    textSacado.setMinimumSize(new Dimension(270, 20));

    //PANEL PRINCIPAL
    painelPrincipal.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(lblBanco, c);

    c.gridx++;
    painelPrincipal.add(textBancoTransferencia, c);

    c.gridx++;
    c.insets = new Insets(1, 5, 1, 0);
    painelPrincipal.add(lblAgencia, c);

    c.gridx++;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(textAgenciaTransferencia, c);

    c.gridy++;
    c.gridx = 0;
    painelPrincipal.add(lblContaCheque, c);

    c.gridx++;
    painelPrincipal.add(textContaTransferencia, c);

    c.gridx++;
    c.insets = new Insets(1, 5, 1, 0);
    painelPrincipal.add(lblPix, c);

    c.gridx++;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(textPix, c);

    c.gridy++;
    c.gridx = 0;
    painelPrincipal.add(lblDataTransferencia, c);

    c.gridx++;
    painelPrincipal.add(textDataTransferencia, c);

    c.gridy++;
    c.gridx = 0;
    painelPrincipal.add(lblSacado, c);

    c.gridx++;
    c.gridwidth = 4;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelPrincipal.add(textSacado, c);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 6;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    painelPrincipal.add(new JPanel(), c);
    
    //campos
    textBancoTransferencia.setText(pgto.getBanco() == null ? "" : String.valueOf(pgto.getBanco()));
    textAgenciaTransferencia.setText(pgto.getAgencia());
    textContaTransferencia.setText(pgto.getConta());
    textSacado.setText(pgto.getSacado());
    textPix.setText(pgto.getPix());
    textDataTransferencia.setText(Funcoes.formataData("dd/MM/yyyy", pgto.getDataVencimento()));
    
    preencheDadosBanco(); //se obter via banco
  }
  
  /**
   * The two base rows are always added. tipoCheque 4 adds a vencimento row, and tipoCheque 4 or 5
   * adds a sacado row.
   */
  private void montaCheque(JPanel painelPrincipal, int tipoCheque) {
    setTitle("Detalhes Cheque");
    setSize(new Dimension(330, 125));
    
    textBanco.setPreferredSize(new Dimension(65, 20));
    textBanco.setMinimumSize(new Dimension(65, 20));
    textAgencia.setPreferredSize(new Dimension(90, 20));
    textAgencia.setMinimumSize(new Dimension(90, 20));
    textContaCheque.setPreferredSize(new Dimension(90, 20));
    textContaCheque.setMinimumSize(new Dimension(90, 20));
    textNumeroCheque.setPreferredSize(new Dimension(90, 20));
    textNumeroCheque.setMinimumSize(new Dimension(90, 20));
    textVctoChequePre.setPreferredSize(new Dimension(90, 20));
    textVctoChequePre.setMinimumSize(new Dimension(90, 20));

    //PANEL PRINCIPAL
    painelPrincipal.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(lblBanco, c);

    c.gridx++;
    painelPrincipal.add(textBanco, c);

    c.gridx++;
    // The spacer takes column 2 of row 0: banco is in 0 and 1, agência in 3 and 4. Row 1 skips
    // column 2 with gridx += 2, so the cheque label lines up under the agência label.
    JPanel espaco = new JPanel();
    espaco.setPreferredSize(new Dimension(20, 20));
    espaco.setMinimumSize(new Dimension(20, 20));
    painelPrincipal.add(espaco, c);

    c.gridx++;
    painelPrincipal.add(lblAgencia, c);

    c.gridx++;
    painelPrincipal.add(textAgencia, c);

    c.gridy++;
    c.gridx = 0;
    painelPrincipal.add(lblContaCheque, c);

    c.gridx++;
    painelPrincipal.add(textContaCheque, c);

    c.gridx += 2;
    painelPrincipal.add(lblNumeroCheque, c);

    c.gridx++;
    painelPrincipal.add(textNumeroCheque, c);

    // The post-dated case sets HORIZONTAL fill, and because c is shared, that fill carries over to
    // the sacado row added next.
    if (tipoCheque == 4) {
      setTitle("Detalhes Cheque Pré-Datado");
      setSize(new Dimension(360, 160));

      c.gridy++;
      c.gridx = 0;
      painelPrincipal.add(lblVctoChequePre, c);

      c.gridx++;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      painelPrincipal.add(textVctoChequePre, c);
    }
    
    // For tipo 4 both blocks run, so the title set above is replaced here and the size stays
    // 360x160. Tipo 5 gets only sacado at 330x140, and tipo 0 keeps 330x125.
    if (tipoCheque == 5 || tipoCheque == 4) {
      setTitle("Detalhes Cheque de Terceiro");
      
      setSize(
          tipoCheque == 4 ?
              new Dimension(360, 160) :
              new Dimension(330, 140));

      c.gridy++;
      c.gridx = 0;
      painelPrincipal.add(lblSacado, c);

      c.gridx++;
      c.gridwidth = 4;
      c.fill = GridBagConstraints.HORIZONTAL;
      painelPrincipal.add(textSacado, c);
    }

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 6;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    painelPrincipal.add(new JPanel(), c);
    
    //campos
    textBanco.setText(pgto.getBanco() == null ? "" : String.valueOf(pgto.getBanco()));
    textAgencia.setText(pgto.getAgencia());
    textContaCheque.setText(pgto.getConta());
    textNumeroCheque.setText(pgto.getNumeroCheque());
    // The sacado and vencimento fields are loaded even for layouts that hide them, so
    // setDadosCheque writes back the values the bean already had.
    textSacado.setText(pgto.getSacado());
    textVctoChequePre.setText(Funcoes.formataData("dd/MM/yyyy", pgto.getDataVencimento()));
    
    // Runs last, so values taken from the bean take priority over those found for the checking
    // account.
    preencheDadosBanco(); //se obter via banco
  }
  
  /**
   * Looks up the bean's checking account by the default branch and its reduzido. Only when the
   * account's tipo is "C", in any case, does it copy bank code, agency code and account number
   * into the cheque fields, and only into fields that are still empty.
   */
  private void preencheDadosBanco() {
    if (pgto != null && pgto.getContaCorrente() != null) {
      ContaCorrenteVO conta = pgto.getContaCorrente();
      ContaCorrenteBean contaBean = null;
      // On a ThreadDaoException a warning is shown and contaBean stays null, so nothing is filled
      // and the dialog goes on opening.
      try {
        contaBean = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, String.valueOf(conta.getReduzido()));
      } catch (ThreadDaoException e) {
        Funcoes.mensagem(this, "Não foi possível buscar os detalhes da conta.", JOptionPane.WARNING_MESSAGE);
      }
      if (contaBean != null && contaBean.getTipo() != null && contaBean.getTipo().equalsIgnoreCase("C")) {
        if (Funcoes.textoVazio(textBanco)) {
          textBanco.setText(String.valueOf(contaBean.getBanco().getCodigo()));  
        } 
        
        if (Funcoes.textoVazio(textAgencia)) {
          textAgencia.setText(contaBean.getAgencia().getCodigo());  
        } 
        
        if (Funcoes.textoVazio(textContaCheque)) {
          textContaCheque.setText(contaBean.getConta());  
        } 
      }
    }
    
  }
  
  /**
   * Operation 7 keeps the bandeiras whose operacao is "D" and 8 keeps those with "C", in either
   * case, then loads validade, card number and the saved bandeira.
   */
  private void montaCartao(JPanel painelPrincipal, int tipoOperacao) {
    setSize(new Dimension(440, 120));

    // The constructor has already loaded every bandeira. Without this clear, the combo would hold
    // all of them plus a second copy of each filtered one.
    comboCartaoCredito.removeAllItems();
    if (tipoOperacao == 7){
      setTitle("Detalhes do Cartão de Débito");
      for (int i = 0; cartoes != null && i < cartoes.length; i++) {
        BandeirasCartoes aux = cartoes[i];
        if (aux.getOperacao().equalsIgnoreCase("D") ) {
          comboCartaoCredito.addItem(aux);  
        }
      }
    } else {
      setTitle("Detalhes do Cartão de Crédito");
      for (int i = 0; cartoes != null && i < cartoes.length; i++) {
        BandeirasCartoes aux = cartoes[i];
        if (aux.getOperacao().equalsIgnoreCase("C") ) {
          comboCartaoCredito.addItem(aux);  
        }
      }
    }
    
    textValidadeCartao.setSize(new Dimension(100, 20));
    textValidadeCartao.setPreferredSize(new Dimension(100, 20));
    textValidadeCartao.setMinimumSize(new Dimension(100, 20));

    textNumeroCartao.setSize(new Dimension(150, 20));
    textNumeroCartao.setPreferredSize(new Dimension(150, 20));
    textNumeroCartao.setMinimumSize(new Dimension(150, 20));

    comboCartaoCredito.setSize(new Dimension(110, 20));
    comboCartaoCredito.setPreferredSize(new Dimension(110, 20));
    comboCartaoCredito.setMinimumSize(new Dimension(110, 20));

    //PANEL PRINCIPAL
    painelPrincipal.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 0);
    painelPrincipal.add(lblValidadeCartao, c);

    c.gridx++;
    painelPrincipal.add(textValidadeCartao, c);

    c.gridx++;
    painelPrincipal.add(lblNumeroCartao, c);

    c.gridx++;
    painelPrincipal.add(textNumeroCartao, c);

    c.gridy++;
    c.gridx = 0;
    painelPrincipal.add(lblCartaoCredito, c);

    c.gridx++;
    painelPrincipal.add(comboCartaoCredito, c);

    // The focus listener is attached before the values are loaded. setText does not move focus, so
    // loading them triggers no validation.
    listener(); //adiciona listeners
    
    if (pgto.getValidadeCartao() != null) {
      textValidadeCartao.setText(Funcoes.formataData(pgto.getValidadeCartao()));  
    }
    textNumeroCartao.setText(pgto.getNumeroCartao());
    
    //combo bandeira
    if (pgto.getCartaoCredito() != null && !pgto.getCartaoCredito().equals("")) {
      String aux = pgto.getCartaoCredito();
      for (int i = 0; i < comboCartaoCredito.getItemCount(); i++) {
        BandeirasCartoes bandeira = (BandeirasCartoes) comboCartaoCredito.getItemAt(i);
        if (bandeira.toString().equals(aux)) {
          comboCartaoCredito.setSelectedIndex(i);
          break;
        }
      }
    } else if (comboCartaoCredito.getItemCount() > 0) {
      // With no saved bandeira, the first bandeira of the matching operation, if any, is selected.
      comboCartaoCredito.setSelectedIndex(0); //coloca o primeiro cartao como default
    }
  }

	/**
	 * Attaches the expiry check only to the validade field. The card layout is the only place this
	 * is called, once per dialog.
	 */
	private void listener() {
	  //foco
	  textValidadeCartao.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusLost(FocusEvent e) {
	      // Temporary focus losses, such as switching to another window, are ignored, so the
	      // warning appears only when focus moves on within the application.
	      if (!e.isTemporary()) {
	        // On failure the warning is shown and focus is pulled back to the field. This repeats
	        // until the date is corrected or the field is cleared, since an empty field passes.
	        if (!validarData(textValidadeCartao.getText())) {
	          Funcoes.mensagem(DialogDetalhesObservacao.this, "A data de Validade do cartão é inferior a Data Atual. Efetuar a correção", JOptionPane.WARNING_MESSAGE);
	          ScreenUtil.requisitarFoco(textValidadeCartao);
	          return;
	        } 
	      }
	    }
	  });
	}

	/**
	 * Returns true when the date is acceptable. Empty or unparseable text also counts as
	 * acceptable, so only a well-formed date from an earlier month triggers the warning. Only
	 * month and year are compared: with current month 5 of year Y, 30/04/Y fails, 01/05/Y passes
	 * because the day is ignored, and 01/12 of Y-1 fails on the year.
	 */
	private boolean validarData(String data) {
	  if (Funcoes.textoVazio(data) || !Funcoes.verificaData(data)) {
	    return true;
	  }
	  
	  int mesAtual = Funcoes.retornaMes(new Date());
	  int anoAtual = Funcoes.retornaAno(new Date());
	  
	  Date mesInformado = Funcoes.getData("dd/MM/yyyy", data);
	  int mes = Funcoes.retornaMes(mesInformado);
	  int ano = Funcoes.retornaAno(mesInformado);
	  
	  if (anoAtual > ano || (mesAtual > mes && anoAtual == ano)) {
	    return false;
	  }
	  return true;
	}
	
	
  /**
   * Cancel only hides the window, so nothing is written to pgto. For OK, each branch calls the
   * save routine that matches the layout built in the constructor, and a tipo with no branch
   * leaves the dialog open.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==buttonFechar){
      setVisible(false);
    } else if (e.getSource()==buttonSalvar){

      if (tipoDialog == 3) {
        setDadosAutDebito(pgto);
        setVisible(false);
        
      } else if (tipoDialog == 7 || tipoDialog == 8) {
        setDadosCartao(pgto);
        setVisible(false);
        
      } else if (tipoDialog == 2 || tipoDialog == 4 || tipoDialog == 5) {
        // No hide call here, because setDadosCheque hides the dialog itself and only when its
        // checks pass, so a missing required field keeps the dialog open.
        setDadosCheque(pgto);        
        
      } else if (tipoDialog == 6) {
        setDadosObservacao(pgto);
        setVisible(false);
        
      } else if (tipoDialog == 9) {
        setDadosTransferenciaBancaria(pgto);
        setVisible(false);
        
      } else if (tipoDialog == 10) {
        // setDadosPix also hides the dialog itself, after its checks pass.
        setDadosPix(pgto);
      }
    }
  }

	/**
	 * The Pix key is checked first and then the date. The first missing value shows a warning and
	 * gets focus, and because the checks come before any writes, an early return leaves the bean
	 * untouched and the dialog open.
	 */
	private void setDadosPix(LancamentoBean forma) {
    if (Funcoes.textoVazio(textPix.getText())) {
      Funcoes.mensagem(this, "Pix não preenchido!", JOptionPane.WARNING_MESSAGE);
      if (textPix.isFocusable()) {
        textPix.grabFocus();
      }
      return;
    }
    if (Funcoes.textoVazio(textDataTransferencia.getText())) {
      Funcoes.mensagem(this, "Data não preenchida!", JOptionPane.WARNING_MESSAGE);
      if (textDataTransferencia.isFocusable()) {
        textDataTransferencia.grabFocus();
      }
      return;
    }
	  
	  forma.setAgencia(textAgenciaTransferencia.getText());
	  forma.setConta(textContaTransferencia.getText());
	  // The banco is overwritten only when the field has text, so a blank field keeps the bean's
	  // previous banco. Integer.parseInt throws NumberFormatException for text that is not an
	  // integer or is beyond int range.
	  if (!Funcoes.textoVazio(textBancoTransferencia.getText())) {
	    forma.setBanco(Integer.parseInt(textBancoTransferencia.getText()));
	  }
	  if (!Funcoes.textoVazio(textDataTransferencia)) {
	    forma.setDataVencimento(Funcoes.getData("dd/MM/yyyy", textDataTransferencia.getText()));  
	  }
	  forma.setSacado(textSacado.getText());
	  forma.setPix(textPix.getText());
	  
	  setVisible(false);
	}
	
  /**
   * No field is required here. Agência, conta, sacado and transfer type are stored as typed,
   * including empty strings.
   */
  private void setDadosTransferenciaBancaria(LancamentoBean forma) {
    forma.setAgencia(textAgenciaTransferencia.getText());
    forma.setConta(textContaTransferencia.getText());
    if (!Funcoes.textoVazio(textBancoTransferencia.getText())) {
      forma.setBanco(Integer.parseInt(textBancoTransferencia.getText()));
    }
    // A blank date clears the bean's dataVencimento instead of keeping the old one.
    forma.setDataVencimento(Funcoes.textoVazio(textDataTransferencia) ? null : 
    		Funcoes.getData("dd/MM/yyyy", textDataTransferencia.getText()));
    forma.setSacado(textSacado.getText());
    forma.setTipoTransferencia(textTransferencia.getText());
  }

  private void setDadosObservacao(LancamentoBean forma) {
	  forma.setObservacao(txtObs.getText());
	}
	
  /**
   * A blank validade or card number becomes null. The bandeira is stored from the selected item's
   * getBandeira(), and when the combo is empty the selected index is -1, so null is stored.
   */
  private void setDadosCartao(LancamentoBean forma) {
    forma.setValidadeCartao(Funcoes.textoVazio(textValidadeCartao.getText()) ? null : Funcoes.stringToDate(textValidadeCartao.getText()));
    forma.setNumeroCartao(Funcoes.textoVazio(textNumeroCartao.getText()) ? null : textNumeroCartao.getText());
    forma.setCartaoCredito(
        comboCartaoCredito.getSelectedIndex() < 0 ? 
            null 
            : ((BandeirasCartoes) comboCartaoCredito.getSelectedItem()).getBandeira());
  }

  private void setDadosCheque(LancamentoBean forma) {
    // When the general parameter requires cheque data, the checks run in this order: banco,
    // agência, cheque number, conta. The first empty one gets a warning and focus, and the method
    // returns before writing anything.
    if (ParametrosGerais.getObrigaDadosChequeCaixa()) {
      if (Funcoes.textoVazio(textBanco.getText())) {
        Funcoes.mensagem(this, "Banco não preenchido!", JOptionPane.WARNING_MESSAGE);
        if (textBanco.isFocusable()) {
          textBanco.grabFocus();
        }
        return;
      }
      if (Funcoes.textoVazio(textAgencia.getText())) {
        Funcoes.mensagem(this, "Agência não preenchida!", JOptionPane.WARNING_MESSAGE);
        if (textAgencia.isFocusable()) {
          textAgencia.grabFocus();
        }
        return;
      }
      if (Funcoes.textoVazio(textNumeroCheque.getText())) {
        Funcoes.mensagem(this, "Cheque não preenchido!", JOptionPane.WARNING_MESSAGE);
        if (textNumeroCheque.isFocusable()) {
          textNumeroCheque.grabFocus();
        }
        return;
      }
      if (Funcoes.textoVazio(textContaCheque.getText())) {
        Funcoes.mensagem(this, "Conta não preenchida!", JOptionPane.WARNING_MESSAGE);
        if (textContaCheque.isFocusable()) {
          textContaCheque.grabFocus();
        }
        return;
      }
    }
    
    // Blank fields become null. The banco goes through Integer.parseInt, so non-numeric or
    // out-of-range text throws NumberFormatException before the later fields are written.
    forma.setBanco(Funcoes.textoVazio(textBanco) ? null : Integer.valueOf(Integer.parseInt(textBanco.getText())));
    forma.setAgencia(Funcoes.textoVazio(textAgencia) ? null : textAgencia.getText());
    forma.setNumeroCheque(Funcoes.textoVazio(textNumeroCheque) ? null : textNumeroCheque.getText());
    forma.setConta(Funcoes.textoVazio(textContaCheque) ? null : textContaCheque.getText());
    // Sacado is stored as raw text, so a blank field writes an empty string rather than null.
    forma.setSacado(textSacado.getText());
    forma.setDataVencimento(
        Funcoes.textoVazio(textVctoChequePre) ? 
            null : 
            Funcoes.getData("dd/MM/yyyy", textVctoChequePre.getText()));
    
    // The dialog is hidden only after every field has been written, which keeps a validation
    // return above from closing it.
    setVisible(false);
	}

	/**
	 * A blank authorization code is stored as null, not as an empty string.
	 */
	private void setDadosAutDebito(LancamentoBean forma) {
    forma.setNumeroDocumento(Funcoes.textoVazio(textAutorizacao.getText()) ? null : textAutorizacao.getText());
  }
  
  @SuppressWarnings("unused")
  private void setDescontoFolha(LancamentoBean forma) {
    forma.setNomePagador(Funcoes.textoVazio(textNomeFuncionario.getText()) ? null : textNomeFuncionario.getText());
  }
  
	/**
	 * Handles key events whose source is one of the two buttons. Tipos 2 to 9 go to the same save
	 * routines as actionPerformed, and the dialog is hidden after the OK branch.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
    if (e.getSource()==buttonFechar){
      setVisible(false);
    } else if (e.getSource()==buttonSalvar){
      
      if (tipoDialog == 3) {
        setDadosAutDebito(pgto);
        
      } else if (tipoDialog == 7 || tipoDialog == 8) {
        setDadosCartao(pgto);
        
      } else if (tipoDialog == 2 || tipoDialog == 4 || tipoDialog == 5) {
        setDadosCheque(pgto);        
        
      } else if (tipoDialog == 6) {
        setDadosObservacao(pgto);
      
      } else if (tipoDialog == 9) {
        setDadosTransferenciaBancaria(pgto);
        
      }
      setVisible(false);
    }
	}
	@Override
	public void keyReleased(KeyEvent e) {}
	@Override
	public void keyTyped(KeyEvent e) {}
}
