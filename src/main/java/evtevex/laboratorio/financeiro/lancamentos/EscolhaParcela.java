/*
 * Shows a modal dialog that lists installments and lets the user pick one. The constructor builds
 * the screen first and then adds one read-only row for each bean that is not flagged for removal.
 * Each row keeps the bean itself in a model column that is hidden from the table view. OK copies
 * the selected row's bean into a field and hides the dialog. The code that showed the dialog then
 * reads the choice through getParcelaSelecionada.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class EscolhaParcela extends JDialog {
    private JTable tableParcelas = null;
    private JScrollPane scrollParcelas = null;

    private ModeloGridTable modelParcelas = null;

    private JPanel panelBotoes = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );

    private JButton buttonOK = new JButton( "OK" );

    /**
     * Indexes into the model, not the view. COLUNA_OBJETO holds the ReceberPagarBean itself and is
     * removed from the table's column model, but its values remain reachable through
     * modelParcelas.getValueAt.
     */
    private final int COLUNA_TIPO_DOC     = 0,
                      COLUNA_NUMERO_DOC   = 1,
                      COLUNA_PARCELA      = 2,
                      COLUNA_VENCIMENTO   = 3,
                      COLUNA_VL_BRUTO     = 4,
                      COLUNA_VL_LIQUIDO   = 5,
                      COLUNA_OBJETO       = 6;

    /**
     * Stays null until OK is pressed with a row selected, so a dialog closed any other way hands
     * back null.
     */
    private ReceberPagarBean retorno = null;

    public EscolhaParcela( ArrayList<ReceberPagarBean> parcelas ) {
        super( Laboratorio.getInstancia(), "Escolha a parcela", true );

        // Must run before the loop because montaTela creates modelParcelas; filling rows first
        // would dereference a null model.
        montaTela();

        for( int i = 0; i < parcelas.size(); i++ ) {
             ReceberPagarBean aux = parcelas.get( i );

             // Beans flagged by isRemover are skipped, so a list of three with one flagged shows
             // two rows.
             if( !aux.isRemover() ) {
                 // Values follow the COLUNA_ constants in order, and the last element is the bean
                 // that OK later returns.
                 modelParcelas.addLine(
                     new Object[] { Tipos.tipoDocumento( aux.getTipoDocumento() ),
                                    aux.getNumeroDocumento(),
                                    aux.getParcela(),
                                    Funcoes.formataData( "dd/MM/yyyy", aux.getDataVencimento() ),
                                    Funcoes.formataDecimal( aux.getValor().doubleValue() ),
                                    Funcoes.formataDecimal( aux.getValorTotal().doubleValue() ),
                                    aux } );
             }
        }
    }

    private void montaTela() {
        setSize( new Dimension( 500, 200 ) );
        setResizable( false );

        setLayout( new BorderLayout() );

        modelParcelas = new ModeloGridTable( new String[] { "Tipo Doc.", "N\u00fam. Doc.",
                                                            "Parc.", "Vencimento",
                                                            "Vl. Bruto", "Vl. L\u00edquido",
                                                            "Objeto" } ) {
            // The model is registered as the header's mouse listener below, so this runs on header
            // clicks and hides the object column again after the inherited handling.
            @Override
            public void mouseClicked( MouseEvent e ) {
                super.mouseClicked( e );

                tableParcelas.removeColumn( tableParcelas.getColumnModel().getColumn( COLUNA_OBJETO ) );
            }

            @Override
            public boolean isCellEditable( int rowIndex, int columnIndex ) {
                // Every cell is read-only, so selecting a row is the only interaction the table
                // allows.
                return false;
            }
        };

        tableParcelas = new JTable( modelParcelas );
        // The last width of 0 matches the object column, which is not meant to be seen.
        modelParcelas.setColumnSize( new int[] { 100, 90, 50, 90, 85, 85, 0 }, tableParcelas );
        tableParcelas.getTableHeader().addMouseListener( modelParcelas );

        // the object column only holds the bean and is kept out of view
        tableParcelas.removeColumn( tableParcelas.getColumnModel().getColumn( COLUNA_OBJETO ) );

        scrollParcelas = new JScrollPane( tableParcelas );
        add( scrollParcelas, BorderLayout.CENTER );

        panelBotoes.add( buttonOK );

        add( panelBotoes, BorderLayout.SOUTH );

        buttonOK.setMnemonic( 'O' );
        buttonOK.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    // getSelectedRow gives -1 when nothing is selected, and that case is caught
                    // just below.
                    int row = tableParcelas.getSelectedRow();
                    if( row < 0 ) {
                        Funcoes.mensagem( EscolhaParcela.this, "Uma parcela deve ser selecionada.", Funcoes.MENSAGEM_AVISO );
                        return;
                    }

                    // Read from the model rather than the table, because the table no longer has
                    // the object column.
                    retorno = (ReceberPagarBean)modelParcelas.getValueAt( row, COLUNA_OBJETO );
                    // Hiding the modal dialog returns control to the code that showed it, which
                    // can then call getParcelaSelecionada.
                    setVisible( false );
                }
            } );

        Funcoes.montaEnter( (JComponent)getContentPane() );
        ScreenUtil.centralizar( this );
    }

    /**
     * Returns null when the dialog closed without a confirmed selection.
     */
    public ReceberPagarBean getParcelaSelecionada() {
        return retorno;
    }

}
