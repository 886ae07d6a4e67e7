/*
 * Swing panel that edits one settings block: whether a free area is filled, and whether it gets a
 * colour or a text message with its own font. Enabling works on two levels: the fill checkbox
 * turns the whole group on or off through habilita, then controlaCampos leaves on only the colour
 * controls or only the text controls, depending on the selected radio button. getXML writes the
 * state as an arealivre element. setXML reads one back, then reruns both enabling steps. The panel
 * listens to its own buttons, so actionPerformed routes by event source.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.CorComboBox;
import evtevex.util.DialogoCor;
import evtevex.util.DialogoFonte;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

class AreaLivre extends JPanel implements ActionListener
{
   public static final String TIPO_COR = "cor";
   public static final String TIPO_TEXTO = "texto";

   /**
    * Font chosen in the font dialog or loaded by setXML. It is null until then; getXML then writes
    * an empty fontemensagem, and the dialog opens without a preset font.
    */
   private Font fonteMensagem = null;

   private JRadioButton checkCor;
   private JRadioButton checkTexto;
   private ButtonGroup group;

   private JCheckBox checkPreencher;

   private CorComboBox comboCor;
   private JButton buttonCor;

   private TTextField textMensagem;
   private JButton buttonFonte;


   public AreaLivre()
   {
      super(new GridBagLayout());
      this.setBorder(new TitledBorder("Área livre"));
      this.setPreferredSize(new Dimension(100, 100));

      checkCor = ComponenteFactory.novoJRadioButton("Cor", this);
      checkTexto = ComponenteFactory.novoJRadioButton("Texto", this);
      group = new ButtonGroup();

      checkPreencher = ComponenteFactory.novoJCheckBox("Preencher a área livre entre o sumário e o rodapé, pertencente ao corpo do exame", this);

      comboCor = new CorComboBox();
      buttonCor = ComponenteFactory.novoJButton("...", this, new Dimension(20, 20), new Dimension(20, 20));

      textMensagem = new TTextField();
      buttonFonte = ComponenteFactory.novoJButton("Fonte", this);

      montaTela();

      // The fill option starts off and everything else disabled. No radio is selected yet, so
      // controlaCampos also keeps the colour and text controls off.
      checkPreencher.setSelected(false);
      this.habilita(false);

      controlaCampos();
   }


   /**
    * Row 0 holds the fill checkbox across two columns. Row 1 holds the Cor radio and a panel with
    * the colour combo and its "..." button spanning columns 1 and 2. Row 2 holds the Texto radio,
    * the message field in column 1 and the font button in column 2. weightx stays 1.0 until the
    * font button, so the combo panel and the message field take the extra width.
    */
   private void montaTela()
   {
      // Grouping makes the two radios mutually exclusive; neither starts selected.
      group.add(checkCor);
      group.add(checkTexto);

      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.anchor = GridBagConstraints.WEST;
      c.gridwidth = 2;
      this.add(checkPreencher, c);

      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      c.gridy = 1;
      this.add(checkCor, c);
      c.gridy = 2;
      this.add(checkTexto, c);

      comboCor.setPreferredSize(new Dimension(200, 20));
      c.gridy = 1;
      c.gridx = 1;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      p.add(comboCor);
      p.add(buttonCor);
      this.add(p, c);

      c.gridy = 2;
      c.gridwidth = 1;
      textMensagem.setPreferredSize(new Dimension(100, 20));
      this.add(textMensagem, c);
      c.gridx = 2;
      c.weightx = 0.0;
      buttonFonte.setPreferredSize(new Dimension(70, 20));
      this.add(buttonFonte, c);
   }


   /**
    * Sets every control except the fill checkbox to one state. Callers follow it with
    * controlaCampos, which narrows colour and text controls to the chosen mode.
    */
   private void habilita(boolean b)
   {
      checkCor.setEnabled(b);
      checkTexto.setEnabled(b);

      comboCor.setEnabled(b);
      buttonCor.setEnabled(b);

      textMensagem.setEnabled(b);
      buttonFonte.setEnabled(b);
   }


   @Override
   public void actionPerformed(final ActionEvent e)
   {
      // The checkbox is tested first; it is a JCheckBox, so the JRadioButton branch never catches
      // it.
      if (e.getSource() == checkPreencher)
      {
         this.habilita(checkPreencher.isSelected());
         this.controlaCampos();
      }
      else if (e.getSource() instanceof JRadioButton)
         this.controlaCampos();
      else if (e.getSource() == buttonCor)
      {
         // novaInstancia may return null, in which case the button does nothing.
         DialogoCor dc = DialogoCor.novaInstancia(this.getTopLevelAncestor(), "Configuração de Cor");
         if (dc != null)
         {
            dc.setCor(comboCor.getCorSelecionada());
            dc.setVisible(true);

            // Only a confirmed dialog changes the combo; cancelling keeps the old colour.
            if (dc.ok())
            {
               // While the custom colour is installed and selected, the combo's action command
               // reads "cancelado", and "ok" afterwards, so anything that reads the command during
               // these two calls sees "cancelado".
               comboCor.setActionCommand("cancelado");

               comboCor.setCorPersonalizada(dc.getCor());
               comboCor.setCorSelecionada(dc.getCor());

               comboCor.setActionCommand("ok");
            }
         }
      }
      else if (e.getSource() == buttonFonte && this.getTopLevelAncestor() instanceof JDialog)
      {
         DialogoFonte df = new DialogoFonte((JDialog)this.getTopLevelAncestor(), "Configuração de Fonte", true);
         if (fonteMensagem != null)
            df.setFonte(fonteMensagem);
         df.setVisible(true);

         if (df.ok())
         {
            fonteMensagem = df.getFonte();
            textMensagem.setFont(fonteMensagem);
         }
      }
   }


   /** Controla o status (ativo/inativo) dos campos da janela.
    */
   private void controlaCampos()
   {
      // Each control needs the fill box checked and its own radio. For example, fill on with Texto
      // selected enables the message field and font button and disables the combo and its button.
      boolean b = checkPreencher.isSelected();

      comboCor.setEnabled(checkCor.isSelected() && b);
      buttonCor.setEnabled(checkCor.isSelected() && b);

      textMensagem.setEnabled(checkTexto.isSelected() && b);
      buttonFonte.setEnabled(checkTexto.isSelected() && b);
   }


   /** Retorna o XML com as configurações atuais.
    */
   public String getXML()
   {
      try
      {
         XMLStringBuilder xml = new XMLStringBuilder();

         // Example: fill on, Cor selected, pure red gives preencher true, tipo cor and valor
         // -65536, the signed ARGB int of 0xFFFF0000. When Cor is not selected, even with no radio
         // chosen, tipo is texto and valor is the message text.
         xml.abrir("arealivre");
         xml.escrever("preencher", !checkPreencher.isSelected() ? "false" : "true");
         xml.escrever("tipo", !checkCor.isSelected() ? TIPO_TEXTO : TIPO_COR);
         xml.escrever("valor", !checkCor.isSelected() ? textMensagem.getText() : String.valueOf(comboCor.getCorSelecionada().getRGB()));
         xml.escrever("fontemensagem", fonteMensagem != null ? StringUtil.getFonteAtributos(fonteMensagem) : "");

         xml.fechar("arealivre");

         return xml.getXML();
      }
      catch (Exception e)
      {
         // Any exception while building yields an empty string rather than partial XML.
         return "";
      }
   }


   /** Configura os parâmetros de acordo com o XML especificado.
    * @param xml o xml de configuração.
    */
   public void setXML(final String xml)
   {
      // A null or empty string, or one with no arealivre content, leaves the panel unchanged.
      if (!Funcoes.textoVazio(xml))
      {
         String tmp;

         if (Funcoes.textoVazio(tmp = StringUtil.getValor(xml, "arealivre")))
            return;

         // Only "true", in any letter case, turns filling on; any other value reads as false.
         boolean preencher = StringUtil.getValor(tmp, "preencher").equalsIgnoreCase("true");
         String tipo = StringUtil.getValor(tmp, "tipo");
         String valor = StringUtil.getValor(tmp, "valor");
         String fonte = StringUtil.getValor(tmp, "fontemensagem");

         checkPreencher.setSelected(preencher);

         // Any tipo other than exactly "cor" selects text mode. Colour mode leaves the message
         // text and font as they were.
         if (tipo.equals(TIPO_COR))
         {
            checkCor.setSelected(true);

            // The colour is parsed from the valor tag by StringUtil.getColor, not from the valor
            // string read above.
            Color cor = StringUtil.getColor(tmp, "valor");
            comboCor.setCorSelecionada(cor);
         }
         else
         {
            checkTexto.setSelected(true);

            textMensagem.setText(valor);

            // An empty font string keeps the current fonteMensagem. A string that getFonte turns
            // into null sets fonteMensagem to null but leaves the field's font as it was.
            if (!Funcoes.textoVazio(fonte))
            {
               fonteMensagem = StringUtil.getFonte(fonte);
               if (fonteMensagem != null)
                  textMensagem.setFont(fonteMensagem);
            }
         }

         // Both steps are needed, in this order: habilita sets the whole group from preencher,
         // then controlaCampos narrows it to the loaded mode.
         this.habilita(preencher);
         this.controlaCampos();
      }
   }
}
