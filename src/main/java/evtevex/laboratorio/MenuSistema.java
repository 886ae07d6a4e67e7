package evtevex.laboratorio;

import evtevex.comum.Acesso;
import evtevex.comum.AlterarSenha;
import evtevex.comum.PanelUsuario;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Senha;
import evtevex.comum.Variaveis;
import evtevex.servidor.Cliente;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.menu.ItemMenu;
import evtevex.util.menu.LabExternoConstraints;
import evtevex.util.menu.Menu;
import evtevex.util.menu.MenuEvento;
import evtevex.util.menu.MenuListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Main menu panel of the laboratory system: menu item lookups and the handling
 * of menu actions such as logout, changing branch and opening screens.
 */
public class MenuSistema extends JPanel implements MenuListener,TempoInativoListener {

  private Menu menu = new Menu(ImagemUtils.carregaImagemEvtevex("principal.jpg"));
  private JPanel panel;  
  private ItemMenu sair;
  private ItemMenu logout;
  private ItemMenu mudarFilial;
  private ItemMenu mudarSenha;
  private ItemMenu pacientes;
  Runnable adicionaPanelUsuario = null;
  
  private static MenuSistema instancia = null;
  private String tipoFilial = "C";

 
  public MenuSistema(JPanel panel) {
		
    this.panel = panel;
    
    panel.addContainerListener(new ContainerAdapter() {
      public void componentRemoved(ContainerEvent e) {
        menu.habilitarItens();
        // Re-adds the user panel when a screen is taken out, but not when the removed child is the
        // user panel itself. It also skips this while an add is still queued, since removeAll
        // fires once per child.
        if( adicionaPanelUsuario == null &&  !(e.getChild() instanceof PanelUsuario) && MenuSistema.this.panel!=null )
          adicionaPanelUsuario();
      }
    });
    
  	
    this.setLayout(new BorderLayout());
    this.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
    this.add(menu,BorderLayout.CENTER);
    menu.setFont(new Font("Arial", Font.PLAIN, 10));
    this.setBackground(Color.white);
    menu.setBackground(Color.white);    
    
    carregarItensDeMenu();
    validarAcessos();
    especificarOuvinte(menu.getItens());
    ControlaTempoInativo.addTempoInativoListener(this);

    instancia = this;
    
    this.setName("MenuSistema");

  }
  
  
  public static ItemMenu getItemMenu(long codigoAcesso) {
    
    // Lookups return null until a MenuSistema has been constructed. The last one constructed is
    // the one searched.
    if( instancia == null )
      return null;
    
    return getItemMenu(instancia.menu.getItens(),codigoAcesso);
    
  }

  
  
  public static ItemMenu getItemMenu(long codigoAcesso,String protocolo,String codigo) {
    
    if( instancia == null )
      return null;

    // A null or blank protocol falls back to matching by access code alone.
    if( protocolo==null || Funcoes.textoVazio(protocolo) )
      return getItemMenu(codigoAcesso);
        
    return getItemMenu(instancia.menu.getItens(),codigoAcesso,protocolo,codigo);
    
  }
  
  
  private static ItemMenu getItemMenu(ItemMenu itens[],long codigoAcesso) {
    ItemMenu item = null;
    // Depth-first search that stops at the first item whose access code matches.
    for(int i=0;i<itens.length && item == null;i++) 
      if( itens[i].getCodigoAcesso() == codigoAcesso )
        item = itens[i];
      else                                                        
        item = getItemMenu(itens[i].getItens(),codigoAcesso);
    return item;
  }  
 
  
  
  private static ItemMenu getItemMenu(ItemMenu itens[],long codigoAcesso,String protocolo,String codigo) {
    ItemMenu item = null;
    for(int i=0;i<itens.length && item == null;i++) 
      if( itens[i].getCodigoAcesso() == codigoAcesso ){ 
        // A matching access code counts only when the item carries LabExternoConstraints with the
        // same protocol and code. The code is compared as text against the constraint's int, so
        // "7" matches but "07" does not. Otherwise the search moves to the next sibling without
        // descending into that item. codigo must be non-null here.
        if( itens[i].getConstraint(LabExternoConstraints.class) != null && 
            protocolo.equals(itens[i].getConstraint(LabExternoConstraints.class).getProtocolo().getCodigo()) &&
            codigo.equals(Integer.toString(itens[i].getConstraint(LabExternoConstraints.class).getCodigo())) )
          return(item = itens[i]);
      }
      else                                                        
        item = getItemMenu(itens[i].getItens(),codigoAcesso,protocolo,codigo);
    return item;
  }  
 
  
  
  private void adicionaPanelUsuario() {
    // The field stays non-null from queuing until run() clears it, which is what the container
    // listener checks to avoid queuing a second user panel.
    SwingUtilities.invokeLater(adicionaPanelUsuario = new Runnable(){
      public void run(){
        PanelUsuario panelUsuario = new PanelUsuario(Variaveis.login,Laboratorio.getVerificaMensagens());
        panel.add(panelUsuario,BorderLayout.CENTER);                
        panel.revalidate();
        adicionaPanelUsuario = null;
      }
    });
  }

  
  
  public void acionouItem(MenuEvento e,boolean desabilitarBotao) {

    if( e.getSource() == sair ) {
      // Exit is refused while results are still being exported, and the message names PDFs or HTML
      // by the branch setting.
      if( (Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && Laboratorio.getFilialExportaPDFWeb() ) {
        Funcoes.mensagem(Laboratorio.instancia,"Há PDFs de resultado sendo gerados. "+Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao()+
                         "\nO sistema somente poderá ser fechado após a conclusão da geração dos PDFs."
                        ,2);
        return;
      }
      else if( (Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && !Laboratorio.getFilialExportaPDFWeb() ) {
        Funcoes.mensagem(Laboratorio.instancia,"Há html de resultado sendo gerados. "+Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao()+
            "\nO sistema somente poderá ser fechado após a conclusão da geração dos HTMLs."
           ,2);
        return;
     }
      
      if( !ParametrosGerais.getPerguntaSaida() || 
          Funcoes.mensagem(Laboratorio.instancia,"Deseja fechar a aplicação?",4) == 0 ) {
        // Shutdown runs on its own thread so the event thread is not blocked.
        new Thread("fechar") {
          public void run() {
            Laboratorio.finalizaSistema(false);
          }
        }.start();  
      }
    }
    
    else if( e.getSource() == logout ) {
      panel.removeAll();
      panel.repaint();
      deslogar();
    }        
    
    else if( e.getSource() == mudarSenha ) {
      AlterarSenha alterar = new AlterarSenha(Laboratorio.getInstancia(),Variaveis.login);
      alterar.setVisible(true);
    }    
    
    else if( e.getSource() == mudarFilial ) {
      MudarFilial mudar = new MudarFilial(Laboratorio.instancia);
      mudar.setVisible(true);
      if( mudar.ok() ) {
        Laboratorio.filialAlterada();
        this.setTipoFilial(Variaveis.tipoFilialPadrao);
        validarAcessos();
        menu.exibirRaiz();
        panel.removeAll();
        adicionaPanelUsuario();
        Funcoes.mensagem(panel,"Filial alterada para "+Variaveis.descricaoFilialPadrao,5);
      }
    }
    
    else if( telaAberta() )
      Funcoes.mensagem(panel,"Já existe uma tela em execução, feche-a antes de continuar",5);      
    
    
    else if( panel != null ) {
      try {
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        panel.removeAll();
        Object tela[] = getTela((ItemMenu)e.getSource());
        // getTela must return the screen's class and its instance. Anything else leaves the panel
        // empty.
        if( tela!=null && tela.length==2 ) {
          
          ItemMenu item = (ItemMenu)e.getSource();
          // Siblings stay disabled until a child leaves the panel, when the container listener
          // re-enables the items.
          menu.desabilitarIrmaos(item);
          if( desabilitarBotao )
            item.setHabilitado(false);
          
          Method metodos[] = ((Class)tela[0]).getMethods();
          // defineAcessos is optional and, when present, is called with no arguments before the
          // screen is shown.
          Method met = Funcoes.getMetodoComNome(metodos, "defineAcessos"); //$NON-NLS-1$
          if( met!=null )
            met.invoke(tela[1]);

          JPanel novaPanel = (JPanel) tela[1];
          novaPanel.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
            }
            public void ancestorRemoved(AncestorEvent event) {
              ScreenUtil.requisitarFoco(Laboratorio.getInstancia());
            }
            public void ancestorMoved(AncestorEvent event) {}
          });
          panel.add(novaPanel,BorderLayout.CENTER);

          panel.getGraphics().dispose();
          
          SwingUtilities.invokeLater(new Runnable(){
            public void run(){
              panel.revalidate();
              panel.repaint();
            }
          });
          
        }
      } catch(Exception ex) {
        ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(), "MenuSistema (206)");
      }
    }
    
    // Reached on every branch, including after an error, so the wait cursor is always cleared.
    if( panel != null )
      panel.setCursor(Cursor.getDefaultCursor());
  }
  
  
  
  public void acionouItem(MenuEvento e) {
    acionouItem(e,true);
  }
  

  public void setPanel(JPanel panel) {
    this.panel = panel;
  }
  
  
  public void tempoExpirou() {
    if (ParametrosLocais.isTrue("finalizarQuantoTempoInativo")) {
      Laboratorio.finalizaSistema(false);
    } else {
      deslogar();
    }
  }

  
  public void deslogar() {
    // The previous login is kept so that user parameters are reloaded and open screens disposed
    // only when a different user (ignoring case) logs in.
    String ultimoLogin = Variaveis.login;
    
    if( !ParametrosUsuarios.salvarParametros(true) )
      Funcoes.mensagem(null, "Não foi possível salvar os parâmetros de usuário", 1);
    
    if( Cliente.getInstancia()!=null )
      Cliente.getInstancia().deslogar();
    // The inactivity timer is stopped while the login dialog is up and restarted only after a
    // successful login.
    ControlaTempoInativo.parar();
    Senha.atualizarLogoutUsuario(ultimoLogin);
    // If login does not succeed, the application is shut down instead of being left without a
    // user.
    if( !Laboratorio.login() )
      Laboratorio.finalizaSistema(false);
    else {
      Laboratorio.setNomeUsuario("  Usuário: "+Variaveis.login);
      validarAcessos();
      if(!ultimoLogin.equalsIgnoreCase(Variaveis.login)) {
        if( !ParametrosUsuarios.carregarParametros() )
          Funcoes.mensagem(null, "Não foi possível carregar os parâmetros de usuário", 1);
        Laboratorio.fireDispose();
        panel.removeAll();
        menu.exibirRaiz();
      }
      // A same-user re-login keeps the screen that was open, so the user panel is added only to an
      // empty panel.
      if (panel.getComponentCount() == 0) {
        adicionaPanelUsuario();
      }
      this.repaint();
      ControlaTempoInativo.iniciar();
    }  
  }
  
  
  
  public void validarAcessos() {
    validarAcessos(menu.getItens());
    menu.validarItensVisiveis(Variaveis.tipoFilialPadrao);
    menu.redimensionar();
    revalidate();
    repaint();
    menu.reposicionarScroll();    
  }
  
  
  /**
   * A group is shown if any child is shown. Exit and logout are always shown, as are leaves with
   * access code zero or less. The return value tells whether anything at this level is visible.
   */
  private boolean validarAcessos(ItemMenu itens[]) {
    for(int i=0;i<itens.length;i++) {
      itens[i].setVisible(true);
      if( itens[i].quantidade() > 0 )
        itens[i].setVisible(validarAcessos(itens[i].getItens()));
      else
        if( itens[i] != sair && itens[i] != logout && itens[i].getCodigoAcesso() > 0 )
          itens[i].setVisible(Acesso.getAcesso(itens[i].getCodigoAcesso()));
    }
    return this.visivel(itens);
  }
  
  private boolean visivel(ItemMenu itens[]) {
    for(int i=0;i<itens.length;i++)
      if( itens[i].isVisible() )
        return true;
    return false;
  }
 
  /**
   * Only leaf items get the listener. Groups just open their submenu.
   */
  private void especificarOuvinte(ItemMenu itens[]) {
    for(int i=0;i<itens.length;i++) {
      if( itens[i].quantidade() == 0 )
        itens[i].addMenuListener(this);
      else
        especificarOuvinte(itens[i].getItens());
    }
  }

}
