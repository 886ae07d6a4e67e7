/*
 * Modal dialog that collects three settings titled Dativa: the operator code, the provider CNPJ
 * and a sequence number. setXML fills the fields from a Registro using the keys codigoDativa,
 * codigoPrestador and sequencialRemessa. After the dialog hides, the caller checks ok() and reads
 * each value through its getter. No field is validated here, so Salvar always sets ok to true,
 * even with empty fields.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class Configurar extends JDialog implements ActionListener
{
   /**
    * Package-private so code in this package can reach the fields directly. The widths 5, 5 and 14
    * are the column sizes passed to TTextField, along with its input type.
    */
   TTextField
           txtCodigoDativa = new TTextField( 5, TTextField.INTEIRO ),
           txtSequencia = new TTextField( 5, TTextField.INTEIRO ),
           txtPrestador = new TTextField( 14, TTextField.CNPJ );

   JLabel
           labelCodigo = ComponenteFactory.novoJLabel( "Código Dativa (Código da operadora):", 'D', null, txtCodigoDativa ),
           labelSequencia = ComponenteFactory.novoJLabel( "Sequência:", 'q', null, txtSequencia ),
           labelPrestador = ComponenteFactory.novoJLabel( "Prestador (CNPJ):", 'r', null, txtPrestador );

   JButton
           buttonSalvar = ComponenteFactory.novoJButton( "Salvar", 'S', this, null, null ),
           buttonCancelar = ComponenteFactory.novoJButton( "Cancelar", 'C', this, null, null );

   private boolean ok = false;

   public Configurar( JFrame owner )
   {
      super( owner, "Configurando Dativa" );
      setSize( new Dimension( 250, 190 ) );

      // Called after setSize, so the 250x190 dialog is centered over owner at its final size.
      setLocationRelativeTo( owner );

      setModal( true );

      // CENTRO
      JPanel panelCentro = new JPanel( new GridBagLayout() );
      setLayout( new BorderLayout() );
      add( panelCentro, BorderLayout.CENTER );

      GridBagConstraints c = new GridBagConstraints();

      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      panelCentro.add( labelCodigo, c );

      // gridy is set explicitly on each row (0 to 6): code label and field, prestador label and
      // field, sequence label and field, then buttons.
      c.gridy = 1;
      txtCodigoDativa.setPreferredSize( new Dimension( 100, 20 ) );
      panelCentro.add( txtCodigoDativa, c );

      c.gridy = 2;
      panelCentro.add( labelPrestador, c );

      c.gridy = 3;
      txtPrestador.setPreferredSize( new Dimension( 100, 20 ) );
      panelCentro.add( txtPrestador, c );

      c.gridy = 4;
      panelCentro.add( labelSequencia, c );

      c.gridy = 5;
      txtSequencia.setPreferredSize( new Dimension( 100, 20 ) );
      panelCentro.add( txtSequencia, c );

      JPanel panelBotoes = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
      panelBotoes.add( buttonSalvar );
      panelBotoes.add( buttonCancelar );

      c.gridy = 6;
      panelCentro.add( panelBotoes, c );

      Funcoes.montaEnter( panelCentro );
      Funcoes.montaEnter( panelBotoes );
   }

   public void actionPerformed( ActionEvent e )
   {
      // Salvar gives true and every other source gives false. Both paths hide the dialog, which
      // returns control to the caller blocked on setVisible(true).
      ok = ( e.getSource() == buttonSalvar );

      setVisible( false );
   }

   public boolean ok()
   {
      return ok;
   }

   /**
    * Despite its name, this takes a parsed Registro, not XML text. A null Registro leaves the
    * current field texts unchanged.
    */
   public void setXML( Registro r )
   {
      if( r != null )
      {
         txtCodigoDativa.setText( r.getString( "codigoDativa" ) );
         txtPrestador.setText( r.getString( "codigoPrestador" ) );
         txtSequencia.setText( r.getString( "sequencialRemessa" ) );
      }
   }

   /**
    * Returns the raw field text without trimming; an untouched field gives whatever setXML loaded.
    */
   public String getCodigoDativa()
   {
      return txtCodigoDativa.getText();
   }

   public String getSequencia()
   {
      return txtSequencia.getText();
   }

   public String getPrestador()
   {
      return txtPrestador.getText();
   }
}
