/*
 * Modal dialog that edits three ICS billing settings, the contractor code, the contractor's legal
 * name and the file sequence, and converts them to and from a small XML string. The caller loads
 * current values with setXML and shows the dialog, which blocks until actionPerformed hides it.
 * The caller then checks ok() and, only if it is true, reads getXML(). The three tag-name
 * constants are used both for reading in setXML and for writing in getXML, so both directions use
 * the same keys.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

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

class ConfiguradorICS extends JDialog implements ActionListener
{
   /**
    * Each constant is both the tag written by getXML and the key read by setXML; renaming one
    * changes the stored format in both directions.
    */
   protected static final String CODIGO_CONTRATADO = "codigoContratado";
   protected static final String RAZAO_SOCIAL_CONTRATADO = "razaoSocialContratado";
   protected static final String SEQUENCIAL_ARQUIVO = "sequencialArquivo";

   private JLabel labelCodigoContratado = new JLabel( "Código do Contratado no ICS" );
   private TTextField textCodigoContratado = new TTextField( 6, TTextField.INTEIRO );

   private JLabel labelRazaoSocialContratado = new JLabel( "Razão Social do Contratado" );
   private TTextField textRazaoSocialContratado = new TTextField( 40, TTextField.TEXTO );

   private JLabel labelSequenciaEnvio = new JLabel( "Sequência de Envio" );
   private TTextField textSequenciaEnvio = new TTextField( 6, TTextField.INTEIRO );

   private JButton buttonSalvar   = new JButton( "Salvar" );
   private JButton buttonCancelar = new JButton( "Cancelar" );

   /**
    * True only after a Salvar click whose three fields were all non-empty; read through ok() once
    * the dialog has closed.
    */
   private boolean ok = false;

   public ConfiguradorICS( javax.swing.JDialog owner )
   {
      super( owner, "Configurando ICS" );
      montaTela();
   }

   public ConfiguradorICS( javax.swing.JFrame owner )
   {
      super( owner, "Configurando ICS" );
      montaTela();
   }

   /**
    * Builds a single-column GridBag where each label sits on the row above its field. gridy
    * advances one per component, so rows 0 to 5 hold the labels and fields and row 6 holds the
    * button panel.
    */
   public void montaTela()
   {
      setSize( new Dimension( 330, 200 ) );
      setResizable( false );

      // Runs after setSize, so centering over the owner uses the final 330x200 size.
      setLocationRelativeTo( getOwner() );

      // Modal, so setVisible(true) blocks the caller until actionPerformed calls
      // setVisible(false).
      setModal( true );

      // CENTRO
      JPanel panelCentro = new JPanel( new GridBagLayout() );
      setLayout( new BorderLayout() );
      add( panelCentro, BorderLayout.CENTER );

      GridBagConstraints c = new GridBagConstraints();

      c.gridx = 0; c.gridy = 0; c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0;
      panelCentro.add( labelCodigoContratado, c );

      c.gridy ++;
      panelCentro.add( textCodigoContratado, c );

      c.gridy ++;
      panelCentro.add( labelRazaoSocialContratado, c );

      c.gridy ++;
      panelCentro.add( textRazaoSocialContratado, c );

      c.gridy ++;
      panelCentro.add( labelSequenciaEnvio, c );

      c.gridy ++;
      panelCentro.add( textSequenciaEnvio, c );

      JPanel panelBotoes = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
      panelBotoes.add( buttonSalvar );
      panelBotoes.add( buttonCancelar );

      c.gridy ++;
      panelCentro.add( panelBotoes, c );

      buttonSalvar.setMnemonic( 'S' );
      buttonCancelar.setMnemonic( 'C' );

      buttonSalvar.addActionListener( this );
      buttonCancelar.addActionListener( this );

      Funcoes.montaEnter( panelCentro );
      Funcoes.montaEnter( panelBotoes );
   }

   public void actionPerformed( ActionEvent e )
   {
      // Cleared first and set only after validation passes. A failed check returns with the dialog
      // still open, so the user must fill the field or press Cancelar.
      ok = false;

      // Any source other than Salvar, in practice Cancelar, skips validation and falls through to
      // hide the dialog with ok still false.
      if( e.getSource() == buttonSalvar )
      {
         // Fields are checked top to bottom. The first empty one shows a warning and gets the
         // focus, so only one message appears per click.
         if( Funcoes.textoVazio( this.textCodigoContratado ) )
         {
            Funcoes.mensagem( this, "O código do contratado deve ser preenchido.", Funcoes.MENSAGEM_AVISO );
            ScreenUtil.requisitarFoco( this.textCodigoContratado );
            return;
         }

         if( Funcoes.textoVazio( this.textRazaoSocialContratado ) )
         {
            Funcoes.mensagem( this, "A razão social do contratado deve ser preenchida.", Funcoes.MENSAGEM_AVISO );
            ScreenUtil.requisitarFoco( this.textRazaoSocialContratado );
            return;
         }

         if( Funcoes.textoVazio( this.textSequenciaEnvio ) )
         {
            Funcoes.mensagem( this, "A sequência do arquivo deve ser preenchida.", Funcoes.MENSAGEM_AVISO );
            ScreenUtil.requisitarFoco( this.textSequenciaEnvio );
            return;
         }

         ok = true;
      }

      setVisible( false );
   }

   public boolean ok()
   {
      return ok;
   }

   /**
    * A null argument leaves whatever text the fields already have. Otherwise each field is
    * replaced by StringUtil.getValor for its tag name.
    */
   public void setXML( String xml )
   {
      if( xml != null )
      {
         this.textCodigoContratado.setText( StringUtil.getValor( xml, CODIGO_CONTRATADO ) );
         this.textRazaoSocialContratado.setText( StringUtil.getValor( xml, RAZAO_SOCIAL_CONTRATADO ) );
         this.textSequenciaEnvio.setText( StringUtil.getValor( xml, SEQUENCIAL_ARQUIVO ) );
      }
   }

   /**
    * Wraps everything in faturamentoEletronico. First comes a protocolo tag holding
    * ICS.getNomeProtocolo(), then the three field texts wrapped by StringUtil.getTag under the
    * constant names. The texts are taken exactly as getText returns them.
    */
   public String getXML()
   {
      StringBuilder buf = new StringBuilder( "<faturamentoEletronico>" );
      buf.append( "<protocolo>" ).append( ICS.getNomeProtocolo() ).append( "</protocolo>" );
      buf.append( StringUtil.getTag( CODIGO_CONTRATADO, this.textCodigoContratado.getText() ) );
      buf.append( StringUtil.getTag( RAZAO_SOCIAL_CONTRATADO, this.textRazaoSocialContratado.getText() ) );
      buf.append( StringUtil.getTag( SEQUENCIAL_ARQUIVO, this.textSequenciaEnvio.getText() ) );
      buf.append( "</faturamentoEletronico>" );

      return buf.toString();
   }
}
