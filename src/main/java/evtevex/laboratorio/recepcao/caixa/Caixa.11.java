package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Cashier payment form. Each monta method fills panelInformacoes with the fields for one payment
 * type. The labels and the single buttonAdicionar are shared between them, and buttonAdicionar
 * always ends at the right edge of the panel.
 */
public class Caixa extends FrmPadrao {

    /**
     * Used by the card expiry check in listener().
     */
    private CaixaService service;

    //Bandeiras de cartão de crédito
    BandeirasCartoes cartoes[] = FinanceiroUtil.getCartoesCredito();
    //Nome Pagador
    public TTextField textNomePagador;
    /***************************  Início:  Campos de informações adicionais ***************************/
    //Painel Informações
    public JPanel panelInformacoes;
    //Titulos
    public JLabel labelBanco;
    public JLabel labelAgencia;
    public JLabel labelContaCorrente;
    public JLabel labelNumeroCheque;
    public JLabel labelDataPreDatado;
    public JButton buttonDataPreDatado;
    public JLabel labelBandeira;
    public JLabel labelNumeroCartao;
    public JLabel labelValidadeCartao;
    public JLabel labelNumeroPromissoria;
    public JLabel labelNomeFuncionario;
    public JLabel labelSetorDescFolha;
    public JLabel labelAutorizadoDescFolha;
    public JLabel labelDocumentoBoleto;
    public JLabel labelVencimentoBoleto;
    public JButton buttonVencimentoBoleto;
    public JLabel labelPix;
    public JLabel labelDataPix;
    public JButton buttonDataPix;
    public JLabel labelDataPromissoria;
    public JButton buttonDataPromissoria;
    //Campos
    public TTextField textDocumentoBoleto;
    public TTextField textVencimentoBoleto;
    public TTextField textBanco;
    public TTextField textAgencia;
    public TTextField textContaCorrente;
    public TTextField textNumeroCheque;
    public TTextField textPix;
    public TTextField textDataPix;
    public TTextField textDataPreDatado;
    public TTextField textDataPromissoria;
    public JComboBox comboBandeira;
    public TTextField textNumeroCartao;
    public TTextField textValidadeCartao;
    public TTextField textNumeroPromissoria;
    public TTextField textNomeFuncionario;
    public TTextField textSetorDescFolha;
    public TTextField textAutorizadoDescFolha;
    //Botão Adicionar
    public JButton buttonAdicionar;
    //Transferência bancária
    public JLabel labelTransferenciaBancaria;
    public TTextField textTransferenciaBancaria;
    public TTextField textBancoTransfenrencia;
    public TTextField textAgenciaTransfenrencia;
    public TTextField textContaTransfenrencia;
    public TTextField textDataTransferenciaBancaria;
    public JButton buttonDataTransferenciaBancaria;

    /***************************  Inicio: Chamada para o método Pix ***************************/
    private void montaPix() {
        // Lays out a bank data row, then a Pix row with key, date picker and the add button. One
        // GridBagConstraints is reused for every add. GridBagLayout keeps a copy per component, so
        // a changed setting affects only components added after the change.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBanco, c);
        c.gridx++;
        panelInformacoes.add(textBanco, c);
        c.gridx++;
        // A 20 pixel left inset separates each label from the field before it. The inset goes back
        // to 0 for the field so it sits against its label.
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelContaCorrente, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textContaCorrente, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelPix, c);
        // gridwidth stays 3 for every later add in this method, not only for textPix.
        c.gridwidth = 3;
        c.gridx++;
        panelInformacoes.add(textPix, c);
        // Skips the three columns textPix spans: 1 + 3 = column 4.
        c.gridx += 3;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelDataPix, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textDataPix, c);
        // The date button shares the cell of textDataPix. The 90 pixel left inset shifts it past
        // the start of the field so both show in one column.
        c.insets = new Insets(0, 90, 0, 0);
        // A new button is made on each call, so the listener below is attached once to that
        // instance.
        buttonDataPix = new JButton("");
        panelInformacoes.add(buttonDataPix, c);

        montaBotaoData(buttonDataPix);

        // Fills the text field with the picked date, then returns focus to it.
        buttonDataPix.addActionListener(action -> {
            Funcoes.mostraData(textDataPix, buttonDataPix, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textDataPix);
        });

        c.gridx += 3;
        c.insets = new Insets(0, 20, 0, 0);
        // weightx 1 gives this cell all spare width, and the EAST anchor pins the button to the
        // right edge.
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }

    private void montaTransferenciaBancaria() {
        // Same grid as montaPix, with 10 pixel gaps and the transfer fields. The date label is the
        // shared labelDataPreDatado.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBanco, c);
        c.gridx++;
        panelInformacoes.add(textBancoTransfenrencia, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textAgenciaTransfenrencia, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelContaCorrente, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textContaTransfenrencia, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelTransferenciaBancaria, c);
        c.gridx++;
        panelInformacoes.add(textTransferenciaBancaria, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelDataPreDatado, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textDataTransferenciaBancaria, c);
        c.insets = new Insets(0, 90, 0, 0);
        buttonDataTransferenciaBancaria = new JButton("");
        panelInformacoes.add(buttonDataTransferenciaBancaria, c);

        montaBotaoData(buttonDataTransferenciaBancaria);

        buttonDataTransferenciaBancaria.addActionListener(action -> {
            Funcoes.mostraData(textDataTransferenciaBancaria, buttonDataTransferenciaBancaria, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textDataTransferenciaBancaria);
        });
        // Row 2 ends at column 3 (date field and button), so += 2 puts the add button in column 5,
        // under textContaTransfenrencia.
        c.gridx += 2;
        c.insets = new Insets(0, 10, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }

    
    /***************************  Inicio: Chamada para o método Cheque ***************************/

    private void montaCheque() {
        // Bank data row plus a cheque number row, with no date.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBanco, c);
        c.gridx++;
        panelInformacoes.add(textBanco, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelContaCorrente, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textContaCorrente, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelNumeroCheque, c);
        c.gridx++;
        panelInformacoes.add(textNumeroCheque, c);
        // From column 1, += 4 reaches column 5, the column of textContaCorrente.
        c.gridx += 4;
        c.insets = new Insets(0, 20, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }

    /***************************  Inicio: Chamada para o método Dinheiro ***************************/
    private void montaDinheiro() {
        // Cash needs no extra data, only the add button.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        // weightx 1 with the EAST anchor keeps the lone button on the right.
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        //Linha única - Botão adicionar:

        panelInformacoes.add(buttonAdicionar, c);
    }

    /***************************  Inicio: Chamada para o método Desconto em Folha ***************************/
    private void montaDescontoFolha() {
        // This is the only method here that sets the layout itself. Labels go in column 0 and
        // fields in column 1, over three rows.
        panelInformacoes.setBorder(BorderFactory.createTitledBorder("Dados do funcionário"));
        // Copies the payer name only when it has text, so a name already typed is not replaced
        // with empty text.
        if (!Funcoes.textoVazio(textNomePagador.getText())) {
            textNomeFuncionario.setText(textNomePagador.getText());
        }

        panelInformacoes.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        c.insets = new Insets(1, 1, 1, 1);
        //1 Coluna
        panelInformacoes.add(labelNomeFuncionario, c);
        c.gridy++;
        panelInformacoes.add(labelSetorDescFolha, c);
        c.gridy++;
        panelInformacoes.add(labelAutorizadoDescFolha, c);
        //2 Coluna
        c.gridx = 1;
        c.gridy = 0;
        panelInformacoes.add(textNomeFuncionario, c);
        c.gridy++;
        panelInformacoes.add(textSetorDescFolha, c);
        c.gridy++;
        panelInformacoes.add(textAutorizadoDescFolha, c);
        //Botão Adicionar
        c.gridx += 2;
        c.insets = new Insets(0, 20, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        panelInformacoes.add(buttonAdicionar, c);
    }
    
    /***************************  Inicio: Chamada para o método Cartão ***************************/
    private void montaCartao(String tipoOperacao) {
        // Card brand and number, then expiry. tipoOperacao decides which brands the combo offers.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBandeira, c);
        c.gridx++;
        panelInformacoes.add(comboBandeira, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelNumeroCartao, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textNumeroCartao, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelValidadeCartao, c);
        c.gridx++;
        panelInformacoes.add(textValidadeCartao, c);
        c.gridx += 2;
        c.insets = new Insets(0, 20, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        panelInformacoes.add(buttonAdicionar, c);
        //Bandeiras do tipo de operação informado
        comboBandeira.removeAllItems();
        for (int i = 0; i < cartoes.length; i++) {
            if (cartoes[i].getOperacao().equalsIgnoreCase(tipoOperacao)) {
                comboBandeira.addItem(cartoes[i]);
            }
        }
    }
    
    /***************************  Inicio: Listener Geral ***************************/

    //Procedimento: validação da Data do cartão
    private void listener() {
        textValidadeCartao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus loss, such as another window briefly taking focus, is ignored so
                // the warning shows only when the user actually leaves the field.
                if (!e.isTemporary()) {     //O outro componente não é foco temporário
                    // On a rejected date the warning is shown and focus is sent back to the field.
                    if (!service.validarData(textValidadeCartao.getText())) {
                        Funcoes.mensagem(evtevex.laboratorio.recepcao.caixa.Caixa.this, "A data de Validade do cartão é inferior a Data Atual. Efetuar a correção", JOptionPane.WARNING_MESSAGE);
                        ScreenUtil.requisitarFoco(textValidadeCartao);
                        return;
                    }//Fim if
                }//Fim if
            }//Fim focusLost
        });//Fim listener

    }//Listener
    /***************************  Início : Chamada para o método PreDatado  ***************************/
    private void montaPreDatado() {
        // Cheque fields plus a post-dated date with a picker.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBanco, c);
        c.gridx++;
        panelInformacoes.add(textBanco, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelContaCorrente, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textContaCorrente, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelNumeroCheque, c);
        c.gridx++;
        panelInformacoes.add(textNumeroCheque, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelDataPreDatado, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textDataPreDatado, c);
        // The 90 pixel left inset places the button over the cell of textDataPreDatado, as in
        // montaPix.
        c.insets = new Insets(0, 90, 0, 0);
        buttonDataPreDatado = new JButton("");
        panelInformacoes.add(buttonDataPreDatado, c);

        montaBotaoData(buttonDataPreDatado);

        buttonDataPreDatado.addActionListener(action -> {
            Funcoes.mostraData(textDataPreDatado, buttonDataPreDatado, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textDataPreDatado);
        });
        // The date field is in column 3, so += 2 reaches column 5, aligned with the last field of
        // row 1.
        c.gridx += 2;
        c.insets = new Insets(0, 10, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }

    /***************************  Início : Chamada para o método Promissória  ***************************/
    private void montaPromissoria() {
        // Two rows: note number, then due date with a picker and the add button.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelNumeroPromissoria, c);
        c.gridx++;
        panelInformacoes.add(textNumeroPromissoria, c);
        c.gridy++;
        c.gridx = 0;
        panelInformacoes.add(labelDataPromissoria, c);
        c.gridx++;
        panelInformacoes.add(textDataPromissoria, c);

        c.insets = new Insets(0, 90, 0, 0);
        buttonDataPromissoria = new JButton("");
        panelInformacoes.add(buttonDataPromissoria, c);

        montaBotaoData(buttonDataPromissoria);

        buttonDataPromissoria.addActionListener(action -> {
            Funcoes.mostraData(textDataPromissoria, buttonDataPromissoria, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textDataPromissoria);
        });

        // Column 2 of the date row, right after the date cell.
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }

    /***************************  Início : Chamada para o método Boleto  ***************************/
    private void montaBoleto() {
        // Labels go in column 0 and fields in column 1.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));

        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        //1 Coluna
        c.insets = new Insets(1, 1, 1, 1);
        panelInformacoes.add(labelDocumentoBoleto, c);
        c.gridy++;
        panelInformacoes.add(labelVencimentoBoleto, c);
        //2 Coluna
        c.gridx = 1;
        c.gridy = 0;
        panelInformacoes.add(textDocumentoBoleto, c);

        c.gridy++;
        panelInformacoes.add(textVencimentoBoleto, c);

        // The 91 pixel left inset places the button over the cell of textVencimentoBoleto.
        c.insets = new Insets(0, 91, 0, 0);
        buttonVencimentoBoleto = new JButton("");
        panelInformacoes.add(buttonVencimentoBoleto, c);

        montaBotaoData(buttonVencimentoBoleto);

        buttonVencimentoBoleto.addActionListener(action -> {
            Funcoes.mostraData(textVencimentoBoleto, buttonVencimentoBoleto, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textVencimentoBoleto);
        });

        //Botão Adicionar
        c.gridx += 2;
        c.insets = new Insets(0, 20, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        panelInformacoes.add(buttonAdicionar, c);
    }
}
