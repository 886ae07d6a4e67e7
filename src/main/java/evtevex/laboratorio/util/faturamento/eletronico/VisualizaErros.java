/*
 * Shows the billing-generation error messages, one per line, in a read-only text area inside a
 * scroll pane. novaInstancia picks the constructor that matches the parent window type. Each
 * constructor lays out and displays the window at once through montaJanela. The cancel button is
 * hidden, and actions other than cancel go to the superclass.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Tela para visualização das mensagens de erro apresentadas durante a geração do lote de faturamento.
 */
public class VisualizaErros extends AbstractDialogoOKCancelar implements ActionListener {

    /**
     * Monta uma instancia da janela para a visualização das mensagens de erros do faturamento
     * @param pai janela pai (Dialog ou JFrame); para outros tipos retorna null
     * @param titulo título da janela
     * @param erros mensagens de erro a exibir
     */
    public static VisualizaErros novaInstancia( Object pai, String titulo, List<String> erros ) {
        // A JFrame is also a Frame, so it goes through the Frame constructor. A plain Frame that
        // is not a JFrame, or a null parent, falls through and returns null.
        if ( pai instanceof Dialog )
            return new VisualizaErros( (Dialog) pai, titulo, erros );

        if ( pai instanceof JFrame )
            return new VisualizaErros( (Frame) pai, titulo, erros );

        return null;
    }

    private VisualizaErros( Dialog pai, String titulo, List<String> erros ) {
        super( pai, titulo );

        // Constructing the dialog also shows it, because montaJanela ends with setVisible(true).
        montaJanela( erros );
    }

    private VisualizaErros( Frame pai, String titulo, List<String> erros ) {
        super( pai, titulo );

        montaJanela( erros );
    }

    private JPanel jPanelMensagem = null;

    private void montaJanela( List<String> erros ) {
        super.getBotaoCancelar().setVisible( false );

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets( 1, 1, 1, 0 );
        c.fill = GridBagConstraints.WEST;

        this.jPanelMensagem = ComponenteFactory.novoJPanelBorderLayout( "Mensagens apresentadas durante a geração do arquivo, verifique as alterações necessárias para efetuar a geração!", null, null, new JPanel(), null, null );

        // StringUtil.implode joins the messages with newlines, so each message takes its own line
        // in the text area.
        JTextArea textAreaMensagem = new JTextArea( StringUtil.implode( erros, "\n" ) );

        this.jPanelMensagem.setPreferredSize( new Dimension( 580, 320 ) );
        textAreaMensagem.setEditable( false );

        this.jPanelMensagem.add( new JScrollPane( textAreaMensagem ) );
        super.getPanelCentral().add( this.jPanelMensagem );

        // Takes the button panel out of its original place and re-adds it at the top of a new
        // BorderLayout panel docked SOUTH of the content pane.
        JPanel panelBotoes = this.getPanelBotoesDireita();
        super.remove( panelBotoes );

        JPanel panelAux = new JPanel( new BorderLayout() );
        this.getContentPane().add( panelAux, BorderLayout.SOUTH );

        panelAux.add( panelBotoes, BorderLayout.NORTH );
        this.buttonCancelar.setMnemonic( 'G' );

        // Size and centering are set before setVisible, so the window first appears at 600x400,
        // centered.
        this.setSize( new Dimension( 600, 400 ) );
        ScreenUtil.centralizar( this );
        this.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
        this.setVisible( true );
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // Cancel runs acaoCancelar and then disposes the window; every other source goes to the
        // superclass handler.
        if ( e.getSource().equals( buttonCancelar ) ) {
            acaoCancelar();
            this.dispose();
        } else {
            super.actionPerformed( e );
        }
    }


}
