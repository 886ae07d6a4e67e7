/*
 * Lets a user compose internal messages to one or more user codes, and provides static routines
 * that insert a row into usuariomensagem for other code to call. The modal dialog gathers
 * recipients, which can be typed or picked through two DialogoFiltro lookups, and validates them.
 * It matches each comma-separated entry against every usr_codigo and passes each match to the
 * static enviarMensagem along with the field tipoMensagem. The static senders take a sequence
 * value for ume_codigo and add a hash of the main fields. They run the insert through Conexao,
 * then log a copy of the command for each filial returned by IntegracaoUtil.filiaisParaIntegrar.
 */
package evtevex.mensagens;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class NovaMensagem extends JDialog implements ActionListener
{
  // Tipos de mensagens
  public static final String ESTOQUE = "E";
  public static final String REQUISICAO = "R";
  public static final String NAOCONFORMIDADE = "N";
  /**
   * Value used when setTipoMensagem is never called; whichever type is chosen ends up in the
   * ume_tipo column through the static enviarMensagem.
   */
  public static final String DEFAULT = "C";
  
  private JButton buttonPara = ComponenteFactory.novoJButton("Para:", 'P', this);
  /**
   * Holds recipient codes separated by commas; enviarMensagem splits on the comma and trims each
   * piece only when comparing, so spaces after the commas do not stop a match.
   */
  private JTextArea txtPara = new JTextArea();
  private TTextField txtAssunto = new TTextField(100);
  private JLabel labelAssunto = ComponenteFactory.novoJLabel("Assunto:", 'A', null, txtAssunto);
  private JCheckBox checkConfirmar = ComponenteFactory.novoJCheckBox("Confirmar leitura", 'l', null);
  private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'E', this);
  private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
  private JTextArea txtMensagem = new JTextArea(new TTextAreaDocument(2000));
  private JScrollPane scrollMensagem = new JScrollPane(txtMensagem);
  private JLabel labelMensagem = ComponenteFactory.novoJLabel("Mensagem:", 'M', null, scrollMensagem);

  /**
   * Popup opened by buttonPara; its two items append recipients either by picking users or by
   * taking every active user of the chosen types.
   */
  private JPopupMenu menuPara = new JPopupMenu();
  private JMenuItem itemUsuario = ComponenteFactory.novoJMenuItem("Usuário", 'U', this);
  private JMenuItem itemTipoUsuario = ComponenteFactory.novoJMenuItem("Tipo de usuário", 'i', this);
  
  /**
   * Sent as ume_tipo with every message from this dialog.
   */
  private String tipoMensagem = NovaMensagem.DEFAULT;
  
  /**
   * Construtor da classe
   */
  public NovaMensagem(JFrame owner)
  {
    super(owner, "Nova mensagem");
    
    setSize(new Dimension(520, 480));
    // Modal, so a caller's setVisible(true) blocks until Cancel or a finished send hides the
    // dialog.
    setModal(true);
    setLocationRelativeTo(owner);
    
    montaTela();
  }
  
  /**
   * Builds a two-column GridBag grid: column 0 holds the Para button and the labels, column 1 the
   * fields, and weightx 1 on column 1 makes only the fields widen.
   */
  private void montaTela()
  {
    menuPara.add(itemUsuario);
    menuPara.add(itemTipoUsuario);
    
    txtPara.setToolTipText("<html>Destinatário(s) da mensagem.<br>"
        + "Para selecionar mais de um destinatário: separe-os com <b>,</b> (vírgula)</html>");
    
    txtPara.setWrapStyleWord(true);
    txtPara.setLineWrap(true);
    txtMensagem.setWrapStyleWord(true);
    txtMensagem.setLineWrap(true);
    
    setLayout(new BorderLayout());

    // inserindo componentes
    JPanel panelCentro = new JPanel(new GridBagLayout());
    add(panelCentro, BorderLayout.CENTER);
    
    panelCentro.setBorder(ScreenUtil.criarBordaVazia());
    
    GridBagConstraints c = new GridBagConstraints();
    
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelCentro.add(buttonPara, c);
    c.gridy = 1;
    panelCentro.add(labelAssunto, c);
    c.gridy = 2;
    panelCentro.add(labelMensagem, c);
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 1;
    JScrollPane scroll = new JScrollPane(txtPara);
    // A fixed preferred and minimum height of 40 keeps the recipient box a small strip that
    // scrolls rather than collapsing to nothing.
    scroll.setPreferredSize(new Dimension(100, 40));
    scroll.setMinimumSize(new Dimension(100, 40));
    panelCentro.add(scroll, c);
    c.gridy = 1;
    panelCentro.add(txtAssunto, c);
    // Only the message row gets weighty 1 and fill BOTH, so extra dialog height goes to the
    // message area; weighty is set back to 0 below so the checkbox and button rows stay compact.
    c.weighty = 1;
    c.gridy = 2;
    c.fill = GridBagConstraints.BOTH;
    panelCentro.add(scrollMensagem, c);
    // gridx is still 1 here, so the checkbox and the button panel line up under the fields, not
    // under the labels.
    c.gridy = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weighty = 0;
    panelCentro.add(checkConfirmar, c);

    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    c.gridy = 4;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelCentro.add(panelBotoes, c);

    panelBotoes.add(buttonEnviar);
    panelBotoes.add(buttonCancelar);

    Funcoes.montaEnter(panelCentro, panelBotoes);

    ScreenUtil.montaSaidaTextArea(txtPara);
    
    addComponentListener(new ComponentListener()
    {
      public void componentHidden(ComponentEvent e) { }
      public void componentMoved(ComponentEvent e) { }
      public void componentResized(ComponentEvent e) { }

      // Runs each time the dialog is shown, so a recipient preset through setUsuarioDestino before
      // showing sends the first focus to the message body.
      public void componentShown(ComponentEvent e)
      {
        // foco no destinatário se vazio, senão na mensagem
        if (Funcoes.textoVazio(txtPara.getText()))
          txtPara.grabFocus();
        else
          txtMensagem.grabFocus();
      }
    });
  }
  
  /**
   * One listener for the buttons and both popup items, chosen by comparing the event source;
   * Cancel only hides the dialog and keeps the typed text.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == buttonPara)
    {
      menuPara.show(buttonPara, buttonPara.getX(), buttonPara.getY() + buttonPara.getHeight());
    }
    else if (e.getSource() == buttonCancelar)
    {
      setVisible(false);
    }
    else if (e.getSource() == buttonEnviar)
    {
      enviarMensagem();
    }
    else if (e.getSource() == itemUsuario)
    {
      selecionarUsuario();
    }
    else if (e.getSource() == itemTipoUsuario)
    {
      selecionarTipoUsuario();
    }
  }

  /**
   * Lists only active users (usr_inativo false or null) and appends the picked codes to whatever
   * Para already holds, so repeated picks add up; for example Para holding "ana" plus picks BIA
   * and CAIO gives "ana, BIA, CAIO".
   */
  private void selecionarUsuario()
  {
    DialogoFiltro fil = new DialogoFiltro(this, "Selecionar usuário", true);
    
    String sql = "select a.usr_codigo, a.usr_nome, b.tpu_descricao from usuario a " +
        "left join tipousuario b on a.tpu_codigo = b.tpu_codigo where (a.usr_inativo = false or " +
        "a.usr_inativo is null) ";
    fil.setDados(sql, new String[] {"usr_codigo", "usr_nome", "tpu_descricao"}, 
        new String[] {"Usuário", "Nome", "Tipo"}, new int[] {90, 0, 120}, "", true);
    
    fil.setVisible(true);
    
    String[] selecao = fil.getSelecionados(0);
    StringBuilder buf = new StringBuilder(txtPara.getText().trim());
    
    for (String s: selecao)
    {
      if (buf.length() > 0)
        buf.append(", ");
      
      buf.append(s);
    }
    
    txtPara.setText(buf.toString());
  }
  
  /**
   * Expands the chosen user types into their active users: the selected tpu_codigo values go
   * unquoted into an IN list, so types 1 and 3 give "in (1, 3)", and every returned usr_codigo is
   * appended to Para with ", " between entries.
   */
  private void selecionarTipoUsuario()
  {
    DialogoFiltro fil = new DialogoFiltro(this, "Selecionar tipo", true);
    
    fil.setDados("tipousuario", new String[] {"tpu_codigo", "tpu_descricao"}, 
        new String[] {"Código", "Descrição"}, new int[] {70, 0}, "");
    
    fil.setVisible(true);
    
    String[] selecao = fil.getSelecionados(0);
    
    // Nothing is queried when the lookup closes with no selection.
    if (selecao != null && selecao.length > 0)
    {
      Statement st = Conexao.getStatement();
      
      try
      {
        StringBuilder buf = new StringBuilder();
        
        buf.append("select usr_codigo from usuario where tpu_codigo in (");
        
        for (int i = 0; i < selecao.length; i++)
        {
          buf.append(selecao[i]);
          
          if (i < selecao.length - 1)
            buf.append(", ");
        }
        
        buf.append(") and (usr_inativo is null or usr_inativo = false) ");
        
        ResultSet rs = Conexao.executeQuery(st, buf);
        
        // The buffer is reused for the result: cleared, then seeded with the current Para text so
        // the new codes are added after it rather than replacing it.
        buf.delete(0, buf.length());
        buf.append(txtPara.getText().trim());
        
        while (rs.next())
        {
          if (!Funcoes.textoVazio(buf.toString()))
            buf.append(", ");
          
          buf.append(rs.getString("usr_codigo"));
        }
        
        txtPara.setText(buf.toString());
      }
      catch (Exception ex)
      {
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "NovaMensagem (186)");
      }
      finally
      {
        Conexao.fecharStatement(st);
      }
    }
  }
  
  /**
   * Returns the stored code equal to usr, ignoring case and usr's surrounding spaces, or an empty
   * string when none matches; because the stored form is returned, "joao" typed by the user is
   * sent as "JOAO" when that is how the table holds it.
   */
  private String procuraUsuario(ArrayList<String> usuarios, String usr)
  {
    String retorno = "";
    
    for (String s: usuarios)
    {
      if (s.equalsIgnoreCase(usr.trim()))
      {
        retorno = s;
        break;
      }
    }
    
    return retorno;
  }
  
  /**
   * Sends to each recognised recipient and collects the rest. Every usr_codigo is loaded, with no
   * filter on usr_inativo, and each comma-separated entry is matched through procuraUsuario.
   * Matches are sent at once with the logged-in user as sender; unmatched entries are kept exactly
   * as typed.
   */
  private void enviarMensagem()
  {
    if (valida())
    {
      Statement st = Conexao.getStatement();
      StringBuilder buf = new StringBuilder();
      
      String[] destinos = txtPara.getText().split(",");
      String usuario;
      ArrayList<String> usuarioNaoLocalizado = new ArrayList<String>();
      
      try
      {
        // recuperando usuários
        buf.append("select usr_codigo from usuario order by usr_codigo");
        
        ResultSet rs = Conexao.executeQuery(st, buf);
        ArrayList<String> usuarios = new ArrayList<String>();
        
        while (rs.next())
          usuarios.add(rs.getString("usr_codigo"));
        
        for (String s: destinos)
        {
          usuario = procuraUsuario(usuarios, s);
          
          if (Funcoes.textoVazio(usuario))
          {
            usuarioNaoLocalizado.add(s);
          }
          else
          {
            // enviando mensagem
            enviarMensagem(st, Variaveis.login, usuario, StringUtil.textoDB(txtAssunto.getTextDB()),
                StringUtil.textoDB(txtMensagem.getText()), checkConfirmar.isSelected(), tipoMensagem);
          }
        }
        
        // Reached only after every entry was handled; if any send throws, the catch calls anulaSQL
        // instead and shows the error with its stack trace.
        Conexao.arquivaSQL();
      }
      catch (Exception e)
      {
        try
        {
          Conexao.anulaSQL();
        }
        catch (Exception e2) { }
        
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NovaMensagem (113)");
      }
      finally
      {
        Conexao.fecharStatement(st);
      }
      
      // destinatários não localizados: permite corrigir antes de fechar
      int resposta = JOptionPane.NO_OPTION;
      
      // Found recipients were already sent above, so on YES Para is replaced by the unmatched
      // entries alone and a second send reaches only those. Any answer other than NO keeps the
      // dialog open with focus on Para; with no unmatched entries resposta stays NO_OPTION and the
      // dialog closes.
      if (usuarioNaoLocalizado.size() > 0)
      {
        resposta = Funcoes.mensagem(this, "Alguns destinatários não foram localizados, "
            + "deseja corrigir os destinos?", Funcoes.MENSAGEM_PERGUNTA);
        
        if (resposta == JOptionPane.YES_OPTION)
        {
          buf.delete(0, buf.length());
          
          for (String s: usuarioNaoLocalizado)
          {
            if (buf.length() > 0)
              buf.append(", ");
            
            buf.append(s);
          }
          
          txtPara.setText(buf.toString());
        }
      }
      
      if (resposta == JOptionPane.NO_OPTION)
      {
        setVisible(false);
      }
      else
      {
        txtPara.grabFocus();
      }
    }
  }
  
	/**
	 * Inserts a message linked to a non-conformity record, adding the filial, nac, sna and
	 * non-conformity user codes but no ume_datahora or ume_tipo. It takes the next ume_codigo from
	 * the sequence through Conexao, leaving "-1" when no row comes back, and builds ume_hash the
	 * same way as enviarMensagem. For integration, the logged command drops ume_codigo unless the
	 * target filial is filialPadrao and the integration type is neither "F" nor "W".
	 */
	public static void enviarMensagemNcf (Statement st, String usuarioOrigem, String usuarioDestino, String assunto,
		String mensagem, boolean exigeResposta, int codigoFilial, int codigoNcf, int codigoSetorNaoConformidade,
		String codigoUserNaoConformidade) throws Exception
	{
		SalvaDados salvar = new SalvaDados("usuariomensagem", SalvaDados.INSERT);
		ResultSet rs = Conexao.executeQuery(st, "select nextval('usuariomensagem_ume_codigo_seq')");
		String codigo = "-1";
		
		if (rs != null && rs.next())
			codigo = rs.getString(1);
		
		salvar.adicionaCampo("ume_codigo", 2, false, false, codigo);
		salvar.adicionaCampo("usr_codorigem", 0, false, false, usuarioOrigem);
		salvar.adicionaCampo("usr_coddestino", 0, false, false, usuarioDestino);
		salvar.adicionaCampo("ume_assunto", 0, false, false, assunto);
		salvar.adicionaCampo("ume_mensagem", 0, false, false, mensagem);
		salvar.adicionaCampo("ume_confirmarleitura", 4, false, false, exigeResposta);
		salvar.adicionaCampo("fil_codigo", 2, false, false, codigoFilial);
		salvar.adicionaCampo("nac_codigo", 2, false, false, codigoNcf);
		salvar.adicionaCampo("sna_codigo", 2, false, false, codigoSetorNaoConformidade);
		salvar.adicionaCampo("usr_codnaoconformidade", 0, false, false, codigoUserNaoConformidade);
		
		int hash = (codigo + usuarioOrigem + usuarioDestino + assunto + mensagem).hashCode();
		
		// Makes the hash non-negative: a hashCode of -7 is stored as 7.
		if (hash < 0)
			hash *= -1;
		
		salvar.adicionaCampo("ume_hash", 2, false, false, hash);

		// Montando comando sql
		String comando = salvar.getComando();
		Conexao.execute(Variaveis.filialPadrao, st, comando, true);
		
		// Integração
		String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);
		
		for (String filial: filiaisIntegracao)
		{
			if (!filial.equals(Variaveis.filialPadrao) || (filial.equals(Variaveis.filialPadrao) &&
				ParametrosGerais.getTipoIntegracao().equals("F")) ||
				ParametrosGerais.getTipoIntegracao().equals("W"))
			{
				// The same salvar is reused for every filial, so the field list that getComando
				// sees carries over from earlier iterations.
				salvar.removerCampo("ume_codigo");
			}
			
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, salvar.getComando());
		}
	}
	
	/**
	 * Método estático para enviar uma mensagem rapidamente<br>
	 * <b>Utilize apenas este método e nunca monte os comandos sql manualmente!</b>
	 * 
	 * @throws Exception
	 */
  public static void enviarMensagem(Statement st, String usuarioOrigem, String usuarioDestino, String assunto,
      String mensagem, boolean exigeResposta) throws Exception
  {
    // Uses filialPadrao as the origin filial and the DEFAULT type, and never takes the isColetaWeb
    // path.
    enviarMensagem(false, st, Variaveis.filialPadrao, usuarioOrigem, 
    		usuarioDestino, assunto, mensagem, exigeResposta, NovaMensagem.DEFAULT);
  }
  
	/**
	 * Método estático para enviar uma mensagem rapidamente, com o tipo:<br>
	 * <ul>
	 * <li>NovaMensagem.ESTOQUE<br></li>
	 * <li>NovaMensagem.REQUISICAO<br></li>
	 * <li>NovaMensagem.NAOCONFORMIDADE<br></li>
	 * <li>NovaMensagem.DEFAULT<br></li>
	 * </ul>
	 * <br>
	 * <b>Utilize apenas este método e nunca monte os comandos sql manualmente!</b>
	 * 
	 * @throws Exception
	 */
  public static void enviarMensagem(Statement st, String usuarioOrigem, String usuarioDestino, String assunto,
      String mensagem, boolean exigeResposta, String tipoMensagem) throws Exception
  {
    // Same as the overload above but keeps the caller's tipo.
    enviarMensagem(false, st, Variaveis.filialPadrao, usuarioOrigem, usuarioDestino, 
    		assunto, mensagem, exigeResposta, tipoMensagem);
  }

  /**
   * Método estático para enviar uma mensagem rapidamente com opção de definir a filial de origem<br>
   * @throws Exception
   */
  public static void enviarMensagem(boolean isColetaWeb, Statement st, String filialOrigem, String usuarioOrigem, String usuarioDestino, 
  		String assunto, String mensagem, boolean exigeResposta, String tipo) throws Exception
  {
    SalvaDados salvar = new SalvaDados("usuariomensagem", SalvaDados.INSERT);
    // Queries the statement directly rather than through Conexao; if no row is returned the code
    // stays "-1".
    ResultSet rs = st.executeQuery("select nextval('usuariomensagem_ume_codigo_seq')");
    String codigo = "-1";
    
    if (rs != null && rs.next())
    {
      codigo = rs.getString(1);
    }
    
    salvar.adicionaCampo("ume_codigo", 2, false, false, codigo);
    salvar.adicionaCampo("usr_codorigem", 0, false, false, usuarioOrigem);
    salvar.adicionaCampo("usr_coddestino", 0, false, false, usuarioDestino);
    salvar.adicionaCampo("ume_assunto", 0, false, false, assunto);
    salvar.adicionaCampo("ume_mensagem", 0, false, false, mensagem);
    salvar.adicionaCampo("ume_confirmarleitura", 4, false, false, exigeResposta);
    
    // The isColetaWeb path stamps the local machine's clock; the other path uses the time from
    // Funcoes.getDataHoraServidor.
    if (isColetaWeb)
    {
    	salvar.adicionaCampo("ume_datahora", 5, false, false, new Timestamp((new Date()).getTime()));
    }
    else
    {
    	Timestamp dataHoraServidor = new Timestamp(Funcoes.getDataHoraServidor().getTime());
    	salvar.adicionaCampo("ume_datahora", 5, false, false, dataHoraServidor);
    }
    
    salvar.adicionaCampo("ume_tipo", 0, false, false, tipo);
    
    // The hash covers code, sender, recipient, subject and text, so two identical messages still
    // differ through their sequence codes.
    int hash = (codigo + usuarioOrigem + usuarioDestino + assunto + mensagem).hashCode();
    
    if (hash < 0)
      hash *= -1;
    
    salvar.adicionaCampo("ume_hash", 2, false, false, hash);

    // Montando comando sql
    String comando = salvar.getComando();
    
    // isColetaWeb runs a plain executeUpdate and skips both Conexao.execute and the integration
    // log.
    if (isColetaWeb)
    {
      st.executeUpdate(comando);
    }
    else
    {
	    // The local insert is registered under filialPadrao whatever filialOrigem is; filialOrigem
	    // only marks the source of the integration log entries.
	    Conexao.execute(Variaveis.filialPadrao, st, comando, true);
	    
	    // Integração
	    String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);
	    
	    for (String filial: filiaisIntegracao)
	    {
	    	// The logged copies omit ume_codigo, while the local insert above keeps it.
	    	salvar.removerCampo("ume_codigo");
				IntegracaoUtil.insereComandoLog(st, filialOrigem, filial, salvar.getComando());
	    }
    }
  }
  
  /**
   * Valida as informações antes do envio da mensagem
   */
  private boolean valida()
  {
    boolean retorno = false;
    
    // Only recipient and subject are required, so an empty message body passes; on failure an info
    // message is shown and focus moves to the missing field.
    if (Funcoes.textoVazio(txtPara.getText()))
    {
      Funcoes.mensagem(this, "Nenhum destinatário selecionado", JOptionPane.INFORMATION_MESSAGE);
      txtPara.grabFocus();
    }
    else if (Funcoes.textoVazio(txtAssunto.getText()))
    {
      Funcoes.mensagem(this, "Nenhum assunto foi definido", JOptionPane.INFORMATION_MESSAGE);
      txtAssunto.grabFocus();
    }
    else
      retorno = true;
    
    return retorno;
  }
  
  /**
   * Replaces Para outright; set it before showing the dialog so componentShown focuses the message
   * body.
   */
  public void setUsuarioDestino(String usr)
  {
    txtPara.setText(usr);
  }
  
  public void setAssunto(String assunto)
  {
    txtAssunto.setText(assunto);
  }
  
  public void setMensagem(String mensagem)
  {
    txtMensagem.setText(mensagem);
  }
  
  /**
   * Not checked against the type constants; the string is stored as given in ume_tipo for every
   * send from the dialog.
   */
  public void setTipoMensagem(String tipo)
  {
  	tipoMensagem = tipo;
  }
}
