/*
 * Asks the user for a reconciliation date in a small OK/Cancel dialog with a date field and a
 * button that opens a date picker. The picker opens from both the button and F2 through
 * Funcoes.mostraData. setData fills the field, using today when given null. acaoOk accepts only
 * text that Funcoes.verificaData validates and that is not later than today, and getData returns
 * the parsed date, or null when the text is not a valid date.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;

public class SolicitarDataConciliacao extends AbstractDialogoOKCancelar {

    /**
     * Set by acaoOk to whether the text is a valid date; it is true even when the date is then
     * rejected for being in the future.
     */
    private boolean ok = false;

    private JLabel labelData = new JLabel( "Data:" );

    private TTextField textData = new TTextField( 10, TTextField.DATA );

    private JButton buttonBuscaData = new JButton();

    public SolicitarDataConciliacao( Frame owner ) {
        super( owner, "Data de concilia\u00e7\u00e3o" );
        construirTela( owner );
    }
    private void construirTela( Component owner ) {
        setSize( new Dimension( 194, 100 ) );
        setLocationRelativeTo( owner );
        setResizable( false );

        labelData.setDisplayedMnemonic( 'D' );
        labelData.setLabelFor( textData );
        getPanelCentral().setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        getPanelCentral().add( labelData, c );

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        // GridBagLayout copies the constraints, including insets, on each add, so changing
        // c.insets here affects only the field and the components added after it.
        c.insets.right = 0;
        textData.setPreferredSize( new Dimension( 100, 20 ) );
        textData.setMinimumSize( new Dimension( 100, 20 ) );
        getPanelCentral().add( textData, c );

        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.insets.right = 1;
        c.insets.left = 0;
        getPanelCentral().add( buttonBuscaData, c );

        labelData.setDisplayedMnemonic( 'D' );
        labelData.setLabelFor( textData );

        buttonBuscaData.setFocusable( false );
        Funcoes.imagemPesquisa( buttonBuscaData );

        Funcoes.montaEnter( getPanelCentral() );
        ScreenUtil.requisitarFoco( textData );

        buttonBuscaData.addActionListener( e -> Funcoes.mostraData( textData, buttonBuscaData, getPanelCentral(), true ) );
        textData.addKeyListener(
            new KeyAdapter() {
                @Override
                public void keyPressed( KeyEvent e ) {
                    if( e.getKeyCode() == KeyEvent.VK_F2 ) {
                        Funcoes.mostraData( textData, buttonBuscaData, getPanelCentral(), true );
                    }
                }
            } );

    }

    /**
     * A null date fills in today's date instead of leaving the field empty.
     */
    public void setData( Date data) {
        if( data == null )
            textData.setText(Funcoes.formataData( new Date() ));
        else
            textData.setText(Funcoes.formataData( data ));
    }

    /**
     * Returns null instead of throwing when the text does not pass verificaData.
     */
    public Date getData(){
        return ( Funcoes.verificaData( textData.getText() ) ? Funcoes.stringToDate( textData.getText() ) : null );
    }


    @Override
    protected boolean acaoOk() {
        ok = Funcoes.verificaData( textData.getText() );
        // A negative result from comparaData with today first is what routes to the warning that
        // the date is after the current date.
        boolean dataMaiorQueHoje = ok && Funcoes.comparaData( new Date(), Funcoes.stringToDate( textData.getText() ) ) < 0;
        if( ok && !dataMaiorQueHoje )
            return true;

        // The warning explains the rejection: a future date when the comparison fired, and
        // otherwise an invalid date.
        Funcoes.mensagem( this, ( dataMaiorQueHoje ? "A data de concilica\u00e7\u00e3o n\u00e3o pode ser superior a data atual" : "Data incorreta" ), Funcoes.MENSAGEM_AVISO );

        // Focus returns to the field so the user can correct it, and false is returned to the base
        // class.
        textData.grabFocus();

        return false;
    }
}
