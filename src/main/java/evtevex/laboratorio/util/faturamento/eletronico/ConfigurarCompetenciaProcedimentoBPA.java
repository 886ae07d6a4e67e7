/*
 * Dialog that collects a BPA production year and month, merges them into a convenio's stored
 * billing XML and writes that XML back to the convenios table. Before showing it, the caller sets
 * codigoFilial and codigoConvenio and passes the current configuration to setXML. On OK,
 * actionPerformed validates both values, inserts them with StringUtil.setValor into a copy of that
 * configuration, and saves it through gravaAlteracoesBPAConvenio. The update runs only when both
 * codes are non-empty. ok() and isOk() report whether OK passed validation.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ConfigurarCompetenciaProcedimentoBPA extends AbstractDialogoOKCancelar implements ActionListener
{
   TTextField
      textAnoProducao = new TTextField( 4, TTextField.INTEIRO ),
      textMesProducao = new TTextField( 2, TTextField.INTEIRO );
   private JLabel
      labelAno = new JLabel( "Ano Produção:" ),
      labelMes = new JLabel( "Mês Produção:" );

   private boolean ok = false;   
   /**
    * Key of the convenios row to update; both start empty, and while either stays empty the save
    * step does nothing.
    */
   private String  
      codigoFilial = "",
      codigoConvenio = "";
   /**
    * Configuration text last given to setXML, kept as the starting text that AnoProducao and
    * MesProducao are written into; null is treated as an empty string.
    */
   private String xmlBPA = null;
   
   public ConfigurarCompetenciaProcedimentoBPA( Frame owner )
   {
      super( owner, "Competência de realização do procedimento" );
      setSize( new Dimension( 260, 118 ) );
      setResizable( false );

      // Centered after setSize, so the 260x118 size is the one used for positioning.
      ScreenUtil.centralizar( this );
      
      this.getPanelCentral().setLayout( new GridBagLayout() );

      // Closing the window only hides it and leaves ok unchanged, so nothing is saved.
      this.addWindowListener( new WindowAdapter(){
      
      public void windowClosing( WindowEvent e ){
            
            setVisible( false );
         }
      });
      
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.NONE;
      c.gridheight = 1;
      c.gridwidth = 1;
      c.gridx = 0;
      c.gridy = 0;
      c.insets = new Insets( 1, 1, 0, 1 );
      c.weightx = 0;
      c.weighty = 0;
      this.getPanelCentral().add( this.labelAno, c );
      
      c.gridy ++;
      this.getPanelCentral().add( this.labelMes, c );
      
      // Second column: the text fields span three grid columns beside their labels.
      c.gridy = 0;
      c.gridx = 1;
      c.weightx = 0;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.HORIZONTAL;      
      textAnoProducao.setPreferredSize( new Dimension(180,20) );
      textAnoProducao.setMinimumSize( new Dimension(180,20) );
      this.getPanelCentral().add( textAnoProducao, c );

      c.gridy ++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;      
      textMesProducao.setPreferredSize( new Dimension(20,20) );
      textMesProducao.setMinimumSize( new Dimension(20,20) );
      this.getPanelCentral().add( textMesProducao, c );
      
      // An empty label at column 2, row 2, with weighty 1 and fill BOTH takes up the spare height,
      // keeping the two rows at the top.
      c.gridx ++;
      c.anchor = GridBagConstraints.EAST;
      
      c.gridy ++;
      c.fill = GridBagConstraints.BOTH;      
      c.weighty = 1;
      this.getPanelCentral().add( new JLabel(), c );
      
      this.montaBotaoServicosClassificacao();
      
   }

   public boolean isOk() {
      return ok;
   }

   private void montaBotaoServicosClassificacao()
   {
      // Empties the panel from the base dialog before adding only OK and Cancelar, so calling this
      // again would not duplicate buttons.
      JPanel panelBotoes = this.getPanelBotoesDireita();
      panelBotoes.removeAll();
      panelBotoes.add( this.buttonOK );
      panelBotoes.add( this.buttonCancelar );
      
   }
   
   /**
    * Accepts 1 to 12 after integer parsing, so "07" gives 7 and is valid while "0" and "13" are
    * rejected. Empty text is rejected before parsing.
    */
   public boolean validaMesProducao( String mesProducao ) {
      if( Funcoes.textoVazio( mesProducao ) )
         return false;
      int mes = Integer.parseInt( mesProducao );
      if( mes > 0 && mes < 13 )
         return true;
      return false;
   }
   
   /**
    * Empty text is rejected. Otherwise any year above 1900 passes, with no upper bound: "1900"
    * fails and "1901" passes.
    */
   public boolean validaAnoProducao( String anoProducao ) {
      if( Funcoes.textoVazio( anoProducao ) )
         return false;
      int ano = Integer.parseInt( anoProducao );
      if( ano <= 1900 )
         return false;
      return true;
   }
   
   public void actionPerformed( ActionEvent e )
   {
      // Set before validation; a failed check resets it to false and leaves the dialog open.
      this.ok = ( e.getSource() == this.buttonOK );
      
      Object o = e.getSource();
      
      if( ok ) {
          
         boolean mesProducaoOk = validaMesProducao( this.textMesProducao.getText() );
         boolean anoProducaoOk = validaAnoProducao( this.textAnoProducao.getText() );
         if( Funcoes.textoVazio( this.textAnoProducao.getText() ) ||
             Funcoes.textoVazio( this.textMesProducao ) || !mesProducaoOk || !anoProducaoOk ) {
            Funcoes.mensagem( this, "Mês/Ano Produção devem ser informados corretamente.", Funcoes.MENSAGEM_AVISO );
            ScreenUtil.requisitarFoco( this.textAnoProducao );
            this.ok = false;
            return;
         }
         
         // Starts from the configuration loaded by setXML so its other content goes along with the
         // two new values.
         StringBuilder xml = new StringBuilder( this.xmlBPA == null ? "" : this.xmlBPA );
         StringUtil.setValor( xml, "AnoProducao",  this.textAnoProducao.getText() );         
         StringUtil.setValor( xml, "MesProducao",  this.textMesProducao.getText() );
         // The save reports its own errors and returns normally, so the dialog still hides. ok()
         // then means the input was valid, not that the row was updated.
         this.gravaAlteracoesBPAConvenio( xml );
         setVisible( false );
      }
      else 
         if( o == this.buttonCancelar ) {
            setVisible( false );
         }
      
   }

   private void gravaAlteracoesBPAConvenio( StringBuilder xml )
   {
      StringBuilder buf = new StringBuilder();
      Statement st = Conexao.getStatement();
      ResultSet rs = null;

      try
      {
         // Without both codes there is no row to target, so the method returns with no SQL run and
         // no message.
         if( ( !Funcoes.textoVazio( this.codigoConvenio ) ) && ( !Funcoes.textoVazio( this.codigoFilial ) ) )
         {

            buf.setLength( 0 );
            buf.append( " update convenios " );
            // aspas simples duplicadas para manter o literal SQL válido
            buf.append( "    set con_faturaeletronica = '" )
               .append( xml.toString().replace( "'", "''" ) )
               .append( "' " );
            // Both codes go through Long.parseLong after trim, so only numeric values reach the
            // SQL: " 12 " becomes 12. A non-numeric code throws and is handled by the catch below.
            buf.append( "  where fil_codigo = " ).append( Long.parseLong( this.codigoFilial.trim() ) );
            buf.append( "    and con_codigo = " ).append( Long.parseLong( this.codigoConvenio.trim() ) );

            Conexao.executeUpdate( String.valueOf( this.codigoFilial ), st, buf.toString() );

            // Reached only after executeUpdate returns without throwing; a failure skips it and
            // goes to Conexao.anulaSQL instead.
            Conexao.arquivaSQL();
         }

      }
      catch( Exception e )
      {
         // Exceptions from anulaSQL are swallowed, so the message shown is the one from the
         // original failure.
         try
         {
            Conexao.anulaSQL();
         }
         catch( Exception e1 ){}

         ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), "Não foi possível atualizar dados. " + e.getMessage(), e.getStackTrace() );
         
         return;
      }
      finally {
         // Runs on success, on failure and on the early return in catch, so the statement from
         // Conexao.getStatement is always handed back.
         if( st != null ) Conexao.fecharStatement( st );
      }
   }
   
   public boolean ok()
   {
      return ok;
   }

   /**
    * The year and month fields are filled only when configBPA has text. configBPA is stored even
    * when empty or null, so a later OK starts from exactly what was passed here.
    */
   public void setXML( String configBPA )
   {
      String anoProducao = "";
      String anoMes = "";
      
      if( !Funcoes.textoVazio( configBPA ) ) {
         anoProducao = StringUtil.getValor( configBPA, "AnoProducao" );
         anoMes = StringUtil.getValor( configBPA, "MesProducao" );
         this.textAnoProducao.setText( anoProducao );
         this.textMesProducao.setText( anoMes );
      }
      this.xmlBPA = configBPA;
   }
   
   public String getTextAnoProducao() {
      return textAnoProducao.getText();
   }

   public void setTextAnoProducao( TTextField textAnoProducao ) {
      this.textAnoProducao = textAnoProducao;
   }

   public String getTextMesProducao() {
      return textMesProducao.getText();
   }

   public void setTextMesProducao( TTextField textMesProducao ) {
      this.textMesProducao = textMesProducao;
   }

   public String getCodigoFilial() {
      return codigoFilial;
   }

   /**
    * Must be set, along with setCodigoConvenio, before OK is pressed; otherwise the update is
    * skipped.
    */
   public void setCodigoFilial( String codigoFilial ) {
      this.codigoFilial = codigoFilial;
   }

   public String getCodigoConvenio() {
      return codigoConvenio;
   }

   public void setCodigoConvenio( String codigoConvenio ) {
      this.codigoConvenio = codigoConvenio;
   }
}
