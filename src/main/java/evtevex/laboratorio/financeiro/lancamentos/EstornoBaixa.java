/*
 * Reverses a settlement that has already been paid off, driven by a three-value status that
 * decides which controls are enabled. Novo moves to a state where the user can type a settlement
 * code and press Enter, or use the search button or F2 to pick one. The settlement is loaded
 * through BaixaService.getSomenteQuitados into a locked Baixa panel, and the status moves on so
 * that only Estornar and Cancelar are active. Estornar passes the panel's getBeanEstorno to the
 * service, then calls Conexao.arquivaSQL on success or Conexao.anulaSQL on any message or
 * exception. After that the screen either restarts at Novo or resets to its initial state.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.service.financeiro.BaixaService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EstornoBaixa extends FrmPadrao implements ActionListener {

    /**
     * The panel that shows the loaded settlement, placed in the centre of the screen, and the
     * source of the bean that is sent for reversal.
     */
    private Baixa baixaBean = null;

    private JPanel panelBusca = new JPanel();

    private JButton buttonNovo        = ComponenteFactory.novoJButton( "Novo",  'N', this ),
                    buttonEstornar    = ComponenteFactory.novoJButton( "Estornar",  'E', this ),
                    buttonCancelar    = ComponenteFactory.novoJButton( "Cancelar",  'C', this ),
                    buttonFechar      = ComponenteFactory.novoJButton( "Fechar",    'F', this );

    private JLabel labelBaixa = new JLabel( "Baixa:" );

    private TTextField textBaixa = new TTextField( 8, TTextField.INTEIRO );

    private JButton buttonBuscaBaixa = new JButton();

    /**
     * Each value matches one branch of atualizaCamposBotoes, and no other value is ever assigned
     * to status.
     */
    private static int STATUS_NONE          = 0,
                       STATUS_BAIXA_NOT_SEL = 1,
                       STATUS_BAIXA_SEL     = 2;

    /**
     * Starting at STATUS_NONE leaves only Novo and Fechar enabled when the screen opens.
     */
    private int status = STATUS_NONE;

    public EstornoBaixa() {
        montaTela();

        atualizaCamposBotoes();
    }

    /**
     * Long.parseLong drops the leading zero, so the value returned is 600400700.
     */
    public static long getModuloAcesso() {
        return Long.parseLong( "0600400700" );
    }
    private void montaTela() {
        setLayout( new BorderLayout() );

        Funcoes.criaBarraDescricao( this, "Estorno de Baixa", "Estorna uma baixa j\u00e1 realizada", "financeiro/estorno_baixa.jpg" );

        panelBusca.setLayout( new GridBagLayout() );

        // Created here so the same panel can be filled by both search paths and cleared by
        // limpaCampos, which still checks it for null.
        baixaBean = new Baixa( "", "", false, false, false, (float) 1 );

        JButton[] botoes = { buttonNovo, buttonEstornar, buttonCancelar, buttonFechar };

        JPanel panelPrinc = new JPanel();
        add( ComponenteFactory.novoJPanelFlowLayout( FlowLayout.RIGHT, botoes ), BorderLayout.SOUTH );
        add( panelPrinc, BorderLayout.CENTER );

        buttonBuscaBaixa.setFocusable( false );
        buttonBuscaBaixa.setPreferredSize( new Dimension( 20, 20 ) );
        buttonBuscaBaixa.setMinimumSize( new Dimension( 20, 20 ) );
        buttonBuscaBaixa.setMaximumSize( new Dimension( 20, 20 ) );

        Funcoes.imagemPesquisa( buttonBuscaBaixa );
        buttonBuscaBaixa.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    BaixaService service = new BaixaService();
                    BaixaVO baixaVO = new BaixaVO();
                    // The search lists only paid-off settlements; a null result means the user
                    // left the search without choosing, and nothing changes.
                    baixaVO = (BaixaVO)service.pesquisaSomenteQuitadasVO( Laboratorio.getInstancia(), baixaVO, "Busca de Baixas", false );
                    if( baixaVO == null)
                        return;

                    try {
                        // Reloads the full settlement using the chosen VO's branch code and
                        // settlement code, both converted to strings.
                        BaixaBean aux = (BaixaBean)service.getSomenteQuitados( String.valueOf( baixaVO.getFilial().getCodigo()), String.valueOf( baixaVO.getCodigo() ) );

                        // Edits are locked before filling, so the settlement that is shown cannot
                        // be changed before it is reversed.
                        baixaBean.setBloqueiaAlteracoes( true );
                        baixaBean.preencherCampos( aux );

                        textBaixa.setText( String.valueOf( aux.getCodigo() ) );

                        // Moving to STATUS_BAIXA_SEL disables the search inputs and enables
                        // Estornar and Cancelar.
                        status = STATUS_BAIXA_SEL;
                        atualizaCamposBotoes();
                    } catch( Exception ex) {
                        // On failure the status is left unchanged, so the user can search again.
                        ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel carregar Baixa. EstornoBaixa:buttonBuscaBaixa:95  " + ex.getMessage(), ex.getStackTrace() );
                    }
                }
            } );

        textBaixa.setPreferredSize( new Dimension( 100, 20 ) );
        textBaixa.setMinimumSize( new Dimension( 100, 20 ) );
        textBaixa.addKeyListener(
            new KeyAdapter() {
            @Override
            public void keyPressed( KeyEvent e ) {
                // F2 runs the same search as clicking the button.
                if( e.getKeyCode() == KeyEvent.VK_F2 ) {
                    buttonBuscaBaixa.doClick();
                } else if ( e.getKeyCode() == KeyEvent.VK_ENTER
                    && !textBaixa.getText().isEmpty() ) {
                    try {

                        // This lookup always uses Variaveis.filialPadrao as the branch, while the
                        // search button uses the branch of the chosen VO.
                        BaixaBean aux = (BaixaBean) new BaixaService().getSomenteQuitados( Variaveis.filialPadrao, textBaixa.getText() );
                        if( aux != null ) {
                            baixaBean.setBloqueiaAlteracoes( true );
                            baixaBean.preencherCampos( aux );

                            textBaixa.setText( String.valueOf( aux.getCodigo() ) );

                            status = STATUS_BAIXA_SEL;
                            atualizaCamposBotoes();
                        } else {
                            Funcoes.mensagem( Laboratorio.getInstancia(), "Baixa n\u00e3o encontrada.",  Funcoes.MENSAGEM_AVISO );
                            Conexao.anulaSQL();
                        }
                    } catch( Exception ex ) {
                        Funcoes.mensagem( Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel abrir baixa.", Funcoes.MENSAGEM_AVISO );
                        // anulaSQL declares SQLException, so it is wrapped here, and a failure
                        // inside it is ignored after the warning has been shown.
                        try {
                            Conexao.anulaSQL();
                        } catch( SQLException exSQL ) {
                        }
                    }
                }
            }
        } );

        // A single row holds the label, the field, the 20×20 search button and an empty filler
        // label whose weightx of 1 takes the spare width, keeping the first three at the left.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx             = 0;
        c.gridy             = 0;
        c.anchor            = GridBagConstraints.NORTHWEST;
        c.insets            = new Insets( 2, 1, 1, 1 );
        c.weightx           = 0;
        c.weighty           = 0;
        c.fill              = GridBagConstraints.NONE;
        panelBusca.add( labelBaixa, c );

        c.insets            = new Insets( 1, 1, 1, 1 );
        c.gridx++;
        panelBusca.add( textBaixa, c );

        c.gridx++;
        panelBusca.add( buttonBuscaBaixa, c );

        c.gridx++;
        c.fill              = GridBagConstraints.HORIZONTAL;
        c.weightx           = 1;
        panelBusca.add( new JLabel( "" ), c );

        panelPrinc.setLayout( new BorderLayout() );
        panelPrinc.add( panelBusca, BorderLayout.NORTH );
        panelPrinc.add( baixaBean, BorderLayout.CENTER );

        atualizaCamposBotoes();
    }

    /**
     * Returns true only when the service returns empty text. Non-empty text is a message that is
     * shown as a warning after anulaSQL. An exception also triggers anulaSQL, ignores any error it
     * raises, and is reported through ErrorLogger.
     */
    private boolean estornarBaixa() {
        String result = null;

        try {
            result = new BaixaService().estornarBaixa( baixaBean.getBeanEstorno() );
            if ( !Funcoes.textoVazio( result ) ) {
                Conexao.anulaSQL();
                Funcoes.mensagem( this, result, Funcoes.MENSAGEM_AVISO );
                return false;
            }

            Conexao.arquivaSQL();
            return true;
        } catch ( Exception e ) {
            try {
                Conexao.anulaSQL();
            } catch ( Exception e1 ) {
            }

            ErrorLogger.mostraMensagem( this, "N\u00e3o foi poss\u00edvel estornar baixa.\n" + e.getMessage(), e.getStackTrace() );

            return false;
        }
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // Each button is dispatched by event source; Fechar only hides the screen.
        if( e.getSource() == buttonFechar ) {
            setVisible( false );
        } else if ( e.getSource() == buttonNovo ){
            novo();
        } else if ( e.getSource() == buttonCancelar ){
            cancelar();
        } else if ( e.getSource() == buttonEstornar ) {
            estornar();
        }
    }

    /**
     * Clears the fields and enters the state where a settlement can be typed or searched, then
     * focuses the code field if it can take focus.
     */
    private void novo() {
        limpaCampos();

        status = STATUS_BAIXA_NOT_SEL;
        atualizaCamposBotoes();

        if( textBaixa.isFocusable() ) {
            textBaixa.grabFocus();
        }
    }

    private void cancelar() {
        limpaCampos();

        status = STATUS_NONE;
        atualizaCamposBotoes();
    }

    /**
     * Success leads to novo, ready for the next reversal. Failure leads to cancelar, which clears
     * the fields and returns to STATUS_NONE.
     */
    private void estornar() {
        if ( estornarBaixa() ) {
            Funcoes.mensagem( this, "Baixa estornada com sucesso.", Funcoes.MENSAGEM_INFORMACAO );

            novo();
        } else {
            cancelar();
        }
    }

    private void limpaCampos() {
        textBaixa.setText( "" );
        if( baixaBean != null )
            baixaBean.limparCampos();
    }

    /**
     * Fechar is enabled in every state. NONE enables only Novo, NOT_SEL enables only the code
     * field and the search button, and SEL enables only Estornar and Cancelar.
     */
    private void atualizaCamposBotoes() {
        buttonFechar.setEnabled( true );

        if( status == STATUS_NONE ) {
            textBaixa.setEnabled( false );
            buttonBuscaBaixa.setEnabled( false );

            buttonNovo.setEnabled( true );
            buttonEstornar.setEnabled( false );
            buttonCancelar.setEnabled( false );
        } else if( status == STATUS_BAIXA_NOT_SEL ) {
            textBaixa.setEnabled( true );
            buttonBuscaBaixa.setEnabled( true );

            buttonNovo.setEnabled( false );
            buttonEstornar.setEnabled( false );
            buttonCancelar.setEnabled( false );
        } else if( status == STATUS_BAIXA_SEL ) {
            textBaixa.setEnabled( false );
            buttonBuscaBaixa.setEnabled( false );

            buttonNovo.setEnabled( false );
            buttonEstornar.setEnabled( true );
            buttonCancelar.setEnabled( true );
        }
    }
}
