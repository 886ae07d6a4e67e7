/*
 * Swing form that writes the pending offline log records for a chosen destination branch into
 * integration files in a chosen directory. The constructor builds the layout and fills the branch
 * combo, whose selection shows that branch's integration counters in an info label. Pressing
 * Exportar starts a background thread that calls threadIniciada, then exportar, then
 * threadFinalizada; the two callbacks flip the shared isExportando flag and refresh the controls
 * through controlaCampos. exportar checks the directory and branch and pauses the automatic
 * integration. It then writes one file per batch of records, marking the branch and each record as
 * exported, and repeats until nothing is left.
 */
package evtevex.laboratorio.exportacao.integracao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.servidor.ExportaIntegracao2;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.zip.Deflater;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

/**
 * The form is the single ActionListener for its buttons and checkbox, and the
 * ThreadFinalizadaListener for the export thread it starts.
 */
public class ExportarDados  extends FrmPadrao
                           implements ActionListener,
                                      ThreadFinalizadaListener
{

    //Variaveis referentes a acesso
    private static final long ACESSO = 907000201;
    /**
     * Access codes passed to Acesso.getAcesso: ACESSO_DIRETORIO decides whether the directory
     * field and button are editable, ACESSO_ARQUIVO_ANTERIOR decides whether the resend row is
     * added to the layout at all.
     */
    private static final long ACESSO_DIRETORIO = 907000202;
    private static final long ACESSO_ARQUIVO_ANTERIOR = 907000203;

    /**
     * Key under which the export directory is kept in ParametrosUsuarios; montaTela reads it to
     * prefill the field and exportar stores it after each successful file write.
     */
    public static final String DIRETORIO_EXPORTACAO = "ExportarDados.diretorio";

    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar",'F',this);
    private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar",'E',this);

    private JLabel labelFilial = new JLabel("Filial destino:");
    private JComboBox comboFilial = new JComboBox();

    private JLabel labelPath = new JLabel("Diretório de exportações:");
    private TTextField textPath = new TTextField();
    /**
     * Browse button next to the path field; its click reaches actionPerformed and opens the
     * directory chooser in alterarPath.
     */
    private JButton buttonPath = ComponenteFactory.novoJButton(this,null,null,true);

    private JPanel panelCentro = new JPanel(new GridBagLayout());

    private JProgressBar progresso = new JProgressBar();

    private JPanel panelArquivoAnterior = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JCheckBox checkAnterior = ComponenteFactory.novoJCheckBox("Arquivo anterior:",this);
    /**
     * Integer field with the number of an earlier file to resend; it stays disabled until
     * checkAnterior is selected.
     */
    private TTextField textAnterior = new TTextField(8,TTextField.INTEIRO);

    /**
     * True while the export thread runs; set only by threadIniciada and threadFinalizada and read
     * by controlaCampos.
     */
    private boolean isExportando = false;

    private JLabel labelInfo = ComponenteFactory.novoJLabel("",null,new TitledBorder("Informações da integração"));

    /**
     * Disables every input while exporting; the path field and its button also require directory
     * access, so for users without it they stay disabled after the export ends too.
     */
    private void controlaCampos()
    {
       buttonFechar.setEnabled(!isExportando);
       buttonExportar.setEnabled(!isExportando);
       comboFilial.setEnabled(!isExportando);
       textPath.setEnabled(!isExportando && Acesso.getAcesso(ExportarDados.getModuloAcessoDiretorio()));
       buttonPath.setEnabled(!isExportando && Acesso.getAcesso(ExportarDados.getModuloAcessoDiretorio()));
       checkAnterior.setEnabled(!isExportando);
    }

    public ExportarDados()
    {
       // montaTela must run first so the combo listener exists when items are added; adding the
       // first item to the empty combo selects it and fires an action event, which fills the info
       // label.
       montaTela();
       preencheFiliais();
    }

    private void montaTela()
    {
       setLayout(new BorderLayout());

       Funcoes.criaBarraDescricao(this,"Exportar dados","Gera os dados necessários para a integração entre as filiais off-line","integracao/integ_exporta.jpg");

       JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
       panelBotoes.add(buttonExportar);
       panelBotoes.add(buttonFechar);

       add(panelBotoes,BorderLayout.SOUTH);
       add(panelCentro,BorderLayout.CENTER);

       panelCentro.setBorder(ScreenUtil.criarBordaVazia());

       panelArquivoAnterior.add(checkAnterior);
       panelArquivoAnterior.add(textAnterior);

       // Column 0 holds the labels, column 1 the stretching inputs and column 2 the browse button;
       // the constraint object is reused, so each field set here carries over to later components
       // until reassigned.
       GridBagConstraints c = new GridBagConstraints();
       c.anchor = GridBagConstraints.WEST;

       //********************
       //PRIMEIRA LINHA

       c.gridx = 0;
       c.gridy = 0;
       c.fill = GridBagConstraints.NONE;
       c.insets = new Insets(2,0,0,0);

       panelCentro.add(labelFilial,c);

       c.gridy  = 1;

       panelCentro.add(labelPath,c);

       c.fill = GridBagConstraints.HORIZONTAL;
       c.weightx = 1.0;

       c.gridx = 1;
       c.gridy = 0;
       // The combo spans columns 1 and 2 so its right edge lines up with the browse button below
       // it.
       c.gridwidth = 2;

       comboFilial.setPreferredSize(new Dimension(100,20));
       comboFilial.setMinimumSize(new Dimension(100,20));

       panelCentro.add(comboFilial,c);

       c.gridy  = 1;
       // Back to width 1 so the path field leaves column 2 free for the browse button.
       c.gridwidth = 1;

       textPath.setPreferredSize(new Dimension(100,20));
       textPath.setMinimumSize(new Dimension(100,20));

       panelCentro.add(textPath,c);

       c.fill = GridBagConstraints.NONE;
       c.weightx = 0.0;
       c.gridx = 2;

       buttonPath.setPreferredSize(new Dimension(20,20));
       buttonPath.setMinimumSize(new Dimension(20,20));

       panelCentro.add(buttonPath,c);

       c.gridy = 3;
       c.gridx = 0;
       c.fill  = GridBagConstraints.BOTH;
       c.weighty = 1.0;

       // Empty filler with weighty 1.0 takes all spare height, pushing the info label and progress
       // bar to the bottom of the panel.
       panelCentro.add(new JPanel(),c);

       c.gridy = 4;
       c.gridx = 0;
       c.fill = GridBagConstraints.HORIZONTAL;
       c.weightx = 1.0;
       c.weighty = 0.0;
       // Width 3 spans all columns; it is not reset, so the progress bar and the optional resend
       // row also span the full width.
       c.gridwidth = 3;

       labelInfo.setPreferredSize(new Dimension(100,90));
       labelInfo.setFont(new Font(labelInfo.getFont().getFontName(),Font.PLAIN,10));

       panelCentro.add(labelInfo,c);

       c.gridy = 5;
       c.fill = GridBagConstraints.HORIZONTAL;
       c.weighty = 0.0;

       progresso.setPreferredSize(new Dimension(100,20));
       progresso.setMinimumSize(new Dimension(100,20));
       progresso.setStringPainted(true);

       panelCentro.add(progresso,c);

       // Without this access the resend row is never added, so the checkbox cannot be selected and
       // every export is a normal one.
       if (Acesso.getAcesso(ACESSO_ARQUIVO_ANTERIOR))
       {
          c.gridy = 6;

          textAnterior.setPreferredSize(new Dimension(60,20));
          textAnterior.setMinimumSize(new Dimension(60,20));

          panelCentro.add(panelArquivoAnterior,c);
       }

       boolean acessoDiretorio = Acesso.getAcesso(ExportarDados.getModuloAcessoDiretorio());

       textPath.setEnabled(acessoDiretorio);
       buttonPath.setEnabled(acessoDiretorio);
       buttonPath.setFocusable(false);

       // Enabled later only through the checkbox handler in actionPerformed.
       textAnterior.setEnabled(false);

       textPath.setText(ParametrosUsuarios.getValor(DIRETORIO_EXPORTACAO));
       
       comboFilial.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e)
          {
             // instanceof is false for a null selection, so an empty combo leaves the label text
             // unchanged.
             if (comboFilial.getSelectedItem() instanceof DadosIntegracaoFilial)
             {
                DadosIntegracaoFilial df = (DadosIntegracaoFilial)comboFilial.getSelectedItem();
                String texto = "<html>Filial: "+df.getCodigo()+" - "+df.getDescricao()+"<br>" +
                                "Última integração enviada: "+df.getUltimaIntegracaoGerada()+"<br>" +
                                "Última integração recebida: "+df.getUltimaIntegracaoRecebida()+"<br>"+
                                "Última log de integração recebido: "+df.getUltimoLogIntegracaoRecebido()+"<br>"+
                                "Logs para enviar: "+df.getLogsParaEnviar()+"</html>";
                labelInfo.setText(texto);
             }
          }});

    }

    private void preencheFiliais()
    {
       // The statement is closed in finally whether or not the branch lookup succeeds.
       Statement st = Conexao.getStatement();
       try
       {
          DadosIntegracaoFilial filiais[] = IntegracaoUtil.buscaFiliais(st,true);
          // Clearing first keeps a refill from duplicating entries.
          comboFilial.removeAllItems();
          for(DadosIntegracaoFilial f : filiais)
          {
             comboFilial.addItem(f);
          }
       }
       catch (Exception ex)
       {
          ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"ExportarDados (140)");
       }
       finally
       {
          Conexao.fecharStatement(st);
       }
    }
    
    public static long getModuloAcesso()
    {
       return ACESSO;
    }

    public static long getModuloAcessoDiretorio()
    {
       return ACESSO_DIRETORIO;
    }

    public void actionPerformed(ActionEvent e)
    {
       // One listener serves every button and the checkbox, so the event source selects the
       // action.
       if (e.getSource() == buttonFechar)
       {
          setVisible(false);
       }
       else if (e.getSource() == buttonExportar)
       {
          // The export runs off the event dispatch thread; the start and end notifications bracket
          // exportar so controls are disabled for exactly that span.
          Thread processamento = new Thread() {
             // The enclosing form receives both notifications.
             ThreadFinalizadaListener listener = ExportarDados.this;
             public void run()
             {
                fireIniciouExecucao();
                exportar();
                System.gc();
                fireTerminouExecucao();
             }
             private void fireIniciouExecucao()
             {
               listener.threadIniciada(new EventObject(this));
             }
             private void fireTerminouExecucao()
             {
               listener.threadFinalizada(new EventObject(this));
             }
          };
          processamento.start();
       }
       else if (e.getSource() == buttonPath)
       {
          alterarPath();
       }
       else if (e.getSource() == checkAnterior)
       {
          textAnterior.setEnabled(checkAnterior.isSelected());
       }
    }

    private void alterarPath()
    {
       JFileChooser file = ComponenteFactory.novoJFileChooser("Diretório de exportação");
       // The chooser opens at the current path only when that text is non-empty and names an
       // existing directory.
       if (!Funcoes.textoVazio(textPath.getText()) && Funcoes.diretorioExiste(textPath.getText()))
       {
          file.setCurrentDirectory(new File(textPath.getText()));
       }
       file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

       if (file.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
       {
          textPath.setText(file.getSelectedFile().getAbsolutePath());
       }
    }

    /**
     * Runs on the export thread. Checks the directory and branch, pauses the automatic
     * integration, then loops over batches of log records, writing one file per batch and updating
     * the database after each successful write. Finally it re-enables the button, releases the
     * pause and resets the progress bar.
     */
    private void exportar()
    {
       if (Funcoes.textoVazio(textPath.getText()) || !Funcoes.diretorioExiste(textPath.getText()))
       {
          Funcoes.mensagem(this,"O diretório para exportação de dados não foi encontrado",Funcoes.MENSAGEM_ERRO);
          if (textPath.isEnabled()) ScreenUtil.requisitarFoco(textPath);
          return;
       }
       DadosIntegracaoFilial f = (DadosIntegracaoFilial)comboFilial.getSelectedItem();
       // f is null when the combo has no branches.
       if (f == null || !f.isIntegraDados())
       {
          Funcoes.mensagem(this,"A filial selecionada não permite integração de dados",Funcoes.MENSAGEM_ERRO);
          ScreenUtil.requisitarFoco(comboFilial);
          return;
       }

       //Suspende a integração automática enquanto a exportação é feita
       if (Laboratorio.getExportaIntegracao() != null && Laboratorio.getExportaIntegracao() instanceof ExportaIntegracao2)
       {
          // If automatic integration is running the export is refused before the pause flag is
          // set, so this early return needs no undo; otherwise setAguardar(true) holds it off
          // until the matching reset at the end.
          if (((ExportaIntegracao2)Laboratorio.getExportaIntegracao()).isIntegrandoDados())
          {
             Funcoes.mensagem(this,"A importação automática está em funcionamento, aguarde até que seja finalizada",Funcoes.MENSAGEM_ERRO);
             return;
          }
          ((ExportaIntegracao2)Laboratorio.getExportaIntegracao()).setAguardar(true);
       }
       
       buttonExportar.setEnabled(false);

       Statement st = Conexao.getStatement();
       // Resend mode needs both the checkbox and a numeric value; a checked box with a non-numeric
       // value falls back to a normal export.
       boolean reenvio = (checkAnterior.isSelected() && Funcoes.isNumeric(textAnterior.getText()));

       boolean exportado = false;

       try
       {
          // Normal export passes no file number and a limit of 50; a resend passes the chosen file
          // number with a limit of 0.
          Registro registros[] = IntegracaoUtil.getLogParaEnviar(st,String.valueOf(f.getCodigo()),
                                                                 reenvio ? new Long(textAnterior.getText()) : null,
                                                                 reenvio ? 0 : 50);
          ArrayList<String> arquivosGerados = new ArrayList<String>();
          if (registros != null && registros.length > 0)
          {
             //Caso a quantidade de registros seja maior que o limite definido, então gera vários arquivos
             while (registros != null && registros.length > 0)
             {
                exportado = false;

                // Normal export uses the branch's last generated number plus one (41 gives 42); a
                // resend reuses the typed number unchanged (17 stays 17).
                long novaIntegracao = (reenvio ? Long.parseLong(textAnterior.getText()) : (f.getUltimaIntegracaoGerada() + 1));
                String tipoIntegracao = ParametrosGerais.getTipoIntegracao();
                // The "W" integration type is written with the "F" prefix in the file name.
                if (tipoIntegracao.equals("W"))
                {
                   tipoIntegracao = "F";
                }
                // The name is the type letter, the branch code padded to 3, the file number padded
                // to 8, and the .thi extension.
                String nomeArquivo = tipoIntegracao +
                                     Funcoes.preencheZero(String.valueOf(f.getCodigo()),3) +
                                     Funcoes.preencheZero(novaIntegracao,8) +
                                     ".thi";
                progresso.setString("Gerando arquivo de exportação: "+nomeArquivo);
                String corpo = IntegracaoUtil.registroParaTexto(registros,progresso,null);

                //Verifica se a integração será feita pelo novo padrão
                boolean novoPadraoIntegracao = Funcoes.arquivoExiste(System.getProperty("user.home")+"/novaintegracao.evtevex");
                boolean isIP = (!Funcoes.textoVazio(ParametrosGerais.getIpIntegracao()) && Funcoes.verificaIP(ParametrosGerais.getIpIntegracao()));

                String arquivo = textPath.getText();
                // A trailing slash is added only when missing, so the file name is joined to the
                // directory exactly once.
                if (!arquivo.endsWith("/"))
                {
                   arquivo+="/";
                }
                arquivo+=nomeArquivo;

                try
                {
                   if (!novoPadraoIntegracao)
                   {
                      // Older layout: IntegracaoUtil.xmlParaEnviar builds the full content from
                      // the branch, the file number, the first record's off_codigo and the body.
                      String corpoCompactado = IntegracaoUtil.xmlParaEnviar(st,f.getCodigo(),novaIntegracao,registros[0].getInt("off_codigo"),corpo,null);
                      exportado = StringUtil.escreverArquivoTexto(arquivo,corpoCompactado);
                   }
                   else
                   {
                      String charset = StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline"));
                      // Newer layout: an integracao element holding version, file number, branch,
                      // first log code and the compressed body. The body is compressed and the
                      // file written in the charset chosen by the codificacaoIntegracaoOffline
                      // local parameter.
                      XMLStringBuilder xml = new XMLStringBuilder();
                      xml.abrir("integracao");
                      xml.escrever("versao",IntegracaoUtil.VERSAO_ARQUIVO.toString());
                      xml.escrever("arquivo",String.valueOf(novaIntegracao));
                      xml.escrever("filial",String.valueOf(f.getCodigo()));
                      xml.escrever("log",String.valueOf(registros[0].getInt("off_codigo")));
                      String texto = StringUtil.tratarEntidadesHTML(corpo.toString(),false);
                      texto = StringUtil.tratarUnicode(texto);
                      texto = StringUtil.compactar(corpo.toString(),Deflater.BEST_COMPRESSION, charset);
                      xml.escrever("data",texto);
                      xml.fechar("integracao");
                      exportado = StringUtil.escreverArquivoTexto(arquivo,xml.getXML(),charset);
                   }
                   arquivosGerados.add(arquivo);
                }
                catch(Exception exc)
                {
                   ErrorLogger.mostraMensagem(this,exc.getMessage(),exc.getStackTrace());
                }
                // Only a successful write saves the directory and updates the database; a failed
                // write leaves the branch counter and the records untouched.
                if (exportado)
                {
                   StringBuilder buf = new StringBuilder();
                   ParametrosUsuarios.setValor(DIRETORIO_EXPORTACAO,textPath.getText());
                   ParametrosUsuarios.salvarParametros(false);
                   // A resend rewrites an existing file number, so the branch counter is advanced
                   // only for a normal export.
                   if (!reenvio)
                   {
                      //atualiza a filial
                      buf.delete(0,buf.length());
                      buf.append("update filiais_postocoleta set fil_integracaogerada = '");
                      // The counter is updated both in the database XML and in f, so the next loop
                      // pass numbers its file one higher (42 written, next pass 43).
                      String novoXML = IntegracaoUtil.atualizarXMLUltimaIntegracao(f.getXmlUltimaIntegracaoGerada(),String.valueOf(f.getCodigo()),String.valueOf(novaIntegracao));
                      buf.append(novoXML).append("' where fil_codigo = ").append(f.getCodigo());
                      Conexao.executeUpdate(String.valueOf(f.getCodigo()),st,buf.toString(),true);
                      f.setUtimaIntegracaoGerada(novaIntegracao);
                   }
                   // Each record is flagged as exported with this file number, matched by source
                   // branch, destination branch and log code.
                   for (Registro r : registros)
                   {
                      //atualiza cada registro do log
                      buf.delete(0,buf.length());
                      buf.append("update logoffline set off_exportado = true, off_codigoarquivo = ").append(novaIntegracao);
                      buf.append(" where fil_codigo = ").append(r.getInt("fil_codigo"));
                      buf.append(" and fil_coddestino = ").append(r.getInt("fil_coddestino"));
                      buf.append(" and off_codigo = ").append(r.getInt("off_codigo"));
                      Conexao.executeUpdate(r.getString("fil_codigo"),st,buf.toString(),true);
                   }
                   // Called once per written file, after all updates for that batch.
                   Conexao.arquivaSQL();

                   // Only a normal export fetches the next batch; a resend has a single file.
                   if (!reenvio) //caso não seja reenviado, irá buscar mais registros
                   {
                      registros = IntegracaoUtil.getLogParaEnviar(st,String.valueOf(f.getCodigo()),
                                                                    reenvio ? new Long(textAnterior.getText()) : null,
                                                                    reenvio ? 0 : 50);
                   }
                   else
                   {
                      registros = null;
                   }
                }
                else
                {
                   // A failed write ends the loop after the error message.
                   Funcoes.mensagem(this,"Ocorreu um erro ao gerar o arquivo para integração. Verifique se o diretório está correto ou as permissões de escrita para o diretório",Funcoes.MENSAGEM_ERRO);
                   registros = null;
                }
             }
             // The count shown is the size of arquivosGerados; exactly one gives the singular
             // text.
             if (arquivosGerados.size() > 0)
             {
                Funcoes.mensagem(this,
                               (arquivosGerados.size() > 1 ? String.valueOf(arquivosGerados.size())+" arquivos de integração gerados com sucesso" :
                                                             "1 arquivo de integração gerado com sucesso"),
                               Funcoes.MENSAGEM_AVISO);
             }
          }
          else
          {
             Funcoes.mensagem(this,"Não há informação para ser integrada",Funcoes.MENSAGEM_AVISO);
          }
       }
       catch (XMLStringBuilderException xex)
       {
           ErrorLogger.mostraMensagem(this,xex.getMessage(),xex.getStackTrace(),"ExportarDados (224)");
       }
       catch(SQLException ex)
       {
          // A failure inside Conexao.anulaSQL is ignored, so the finally block still closes the
          // statement.
          ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"ExportarDados (226)");
          try
          {
             Conexao.anulaSQL();
          }
          catch(Exception exc)
          {
          }
       }
       finally
       {
          Conexao.fecharStatement(st);
       }

       // Reached after the try ends normally or through either catch, so the button, the
       // automatic-integration pause and the progress bar are restored in those cases.
       buttonExportar.setEnabled(true);
       if (Laboratorio.getExportaIntegracao() != null && Laboratorio.getExportaIntegracao() instanceof ExportaIntegracao2)
       {
          ((ExportaIntegracao2)Laboratorio.getExportaIntegracao()).setAguardar(false);
       }
       progresso.setString(null);
       progresso.setValue(0);
    }

    /**
     * Notifica o ouvinte sobre o inicio de uma thread
     * @param ev evento
     */
    public void threadIniciada(EventObject ev)
    {
       // Called from the export thread just before exportar runs; controlaCampos then disables the
       // inputs.
       isExportando = true;
       controlaCampos();
    }

    /**
     * Notifica o ouvinte sobre o término de uma thread
     * @param ev evento
     */
    public void threadFinalizada(EventObject ev)
    {
       // Called after exportar returns; clearing the flag re-enables the controls, subject to
       // directory access for the path inputs.
       isExportando = false;
       controlaCampos();
    }
}
