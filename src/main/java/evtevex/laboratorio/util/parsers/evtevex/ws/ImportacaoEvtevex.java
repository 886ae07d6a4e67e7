/*
 * Downloads a support laboratory's exam catalogue through a web-service client and stores it in
 * local tables for one external-lab code, then prints which exams were added and which were
 * removed. importarArquivo reads the lab's XML configuration from labexterno. It then checks, in
 * order, web reachability, server status, client validation and agreement validation, stopping
 * with a message at the first failure. Next it fetches a list of exam codes, requests each exam's
 * details, inserts or updates rows in examesjalis and examematcoletajalis, and applies the
 * deletion list through excluirExames. All writes share one Statement and end with
 * Conexao.arquivaSQL, or with Conexao.anulaSQL when any exception reaches the catch.
 */
package evtevex.laboratorio.util.parsers.evtevex.ws;

import evtevex.apoio.servidorws.Apoiado;
import evtevex.apoio.servidorws.WSCliente;
import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Classe que realiza a importação dos exames do servidor central com o cliente 
 * 
 *
 */
public class ImportacaoEvtevex extends AbstractImportadorLabExterno {

   /**
    * External-lab code given to the constructor. It is used as lae_codigo in the configuration
    * lookup and in every row this class writes or deletes.
    */
   private int codigoLabExterno = 0;
   /**
    * Static because it is assigned inside the super(...) argument list, where instance fields
    * cannot yet be referenced. Each new instance replaces it, so it always holds the panel of the
    * most recently built importer.
    */
   private static JPanel panelCheck = null;
   /**
    * When ticked, primeiraConexao is sent as true in both server requests, newly inserted exams
    * are not listed, and after a successful run the stored configuration's primeiraConexao is set
    * to "0".
    */
   private JCheckBox checkPrimeira = ComponenteFactory.novoJCheckBox("Considerar como primeira conexão", 'p', null);;
   
   /**
    * The panel goes to the superclass empty and receives the checkbox afterwards. Instance
    * initializers run once super returns, so checkPrimeira already exists by the add call.
    */
   public ImportacaoEvtevex(int codigoLabExterno){
      super("Importação de Exames","Importação de exames utilizando o protocolo Evtevex",
            codigoLabExterno,Protocolo.Evtevex,panelCheck = new JPanel(new FlowLayout(FlowLayout.LEFT)));
      panelCheck.add(checkPrimeira);
      this.codigoLabExterno = codigoLabExterno;
   }
   
   /**
    * Fixed access-module code for this screen. It is static so callers can read it without
    * building the importer.
    */
   public static long getModuloAcesso(){
      return 904000101;
   }

   /**
    * Builds the query from the default branch and the given lab code and converts lae_configuracao
    * with ConfiguradorProtocoloEvtevex.xmlToRegistro. Returns null when no row matches.
    */
   private Registro buscaDadosXML(int codigoLabExterno) throws Exception{
      Registro retorno = null;
      Statement st = Conexao.getStatement();
      StringBuilder buf = new StringBuilder("select lae_configuracao from labexterno where fil_codigo = ");
      buf.append(Variaveis.filialPadrao);
      buf.append(" and lae_codigo = ").append(codigoLabExterno);
      ResultSet rs = Conexao.executeQuery(st, buf);
      if ( rs.next() )
         retorno = ConfiguradorProtocoloEvtevex.xmlToRegistro(rs.getString("lae_configuracao"));
      return retorno;
   }

   /**
    * Returns true only when the whole flow reaches the end. Every early return and every exception
    * leaves false. servidorRMI and portaServidor come from the stored configuration, and a
    * non-numeric port throws NumberFormatException, which the catch below reports.
    */
   protected boolean importarArquivo(){
      boolean retorno = false;
      ArrayList<String> examesAdicionados = new ArrayList<String>();
      setTextoInformacoes("Aguarde... Conectando ao servidor do laboratório de apoio");
      try {
         Registro registro = buscaDadosXML(codigoLabExterno);
         // Reachability is tested before a WSCliente is built, so no client object is created when
         // the host cannot be reached.
         if ( ! Funcoes.testaConexaoWeb(registro.getString("servidorRMI"),Integer.parseInt(registro.getString("portaServidor"))) ) {
            Funcoes.mensagem(ImportacaoEvtevex.this, "Conexão com a web não encontrada",  Funcoes.MENSAGEM_ERRO);
            setTextoInformacoes("Conexão com a web não encontrada");
            return retorno;
         }
         
         
         WSCliente ws = new WSCliente(registro.getString("servidorRMI"), Integer.parseInt(registro.getString("portaServidor")));
         if ( ! ws.isServidorOk() ) {
            Funcoes.mensagem(ImportacaoEvtevex.this, "O servidor remoto não está ativado, tente novamente mais tarde",  Funcoes.MENSAGEM_ERRO);
            setTextoInformacoes("O servidor remoto não está ativado, tente novamente mais tarde");
            return retorno;
         }
         // Client validation uses filialSelecionada and codigoCliente from the configuration.
         // Agreement validation, which runs only if this passes, uses codigoConvenio.
         if ( ! validaCliente(ws,registro.getString("filialSelecionada"),registro.getString("codigoCliente")) ) {
            Funcoes.mensagem(ImportacaoEvtevex.this, "O servidor remoto não autenticou sua conexão.\nEntre em contato com o laboratório de apoio.",  Funcoes.MENSAGEM_ERRO);
            setTextoInformacoes("O servidor remoto não autenticou sua conexão. Entre em contato com o laboratório de apoio");
            return retorno;
         }
         if ( ! validaConvenio(ws,registro.getString("filialSelecionada"),registro.getString("codigoConvenio")) ) {
            Funcoes.mensagem(ImportacaoEvtevex.this, 
                  "O convênio informado não está autorizado a receber dados do servidor de apoio.\nEntre em contato com o laboratório de apoio.",  Funcoes.MENSAGEM_ERRO);
            setTextoInformacoes("O convênio informado não está autorizado a receber dados do servidor de apoio. Entre em contato com o laboratório de apoio.");
            return retorno;
         }
         setTextoInformacoes("Recebendo exames...");
         System.gc();
         // The ticked box overrides the stored flag. For example, box unticked and stored
         // primeiraConexao true sends true, while box unticked and stored false sends false.
         String listagem = getListaExamesImportar(ws,registro.getString("filialSelecionada"),registro.getString("codigoConvenio"),
               checkPrimeira.isSelected() ? true : registro.getBoolean("primeiraConexao"),Variaveis.tipoFilialPadrao);
         
         // Nothing happens when the reply is empty or has neither exame nor examesexcluir
         // elements. The method returns false here without touching the database.
         if ( Funcoes.textoVazio(listagem) || 
               ( StringUtil.getValores(listagem, "exame").length == 0
                     && StringUtil.getValores(listagem, "examesexcluir").length == 0) ) {
            setTextoInformacoes("Não há exames para serem importados");
            return retorno;
         }
         
         // Makes one remote call per listed code through the five-argument getExamesEvtevex. A
         // reply may hold several exame elements, and all are gathered before any database write,
         // so a remote failure in this loop leaves the tables unchanged.
         String[] importarExames = StringUtil.getValores(listagem, "exame");
         ArrayList<String> exameRecebido = new ArrayList<String>();
         for ( int i=0; i < importarExames.length; i++ ) {
            String exames = getExamesEvtevex(ws,registro.getString("filialSelecionada"),registro.getString("codigoConvenio"),importarExames[i],
                  checkPrimeira.isSelected() ? true : registro.getBoolean("primeiraConexao"));
            String[] recebendo = StringUtil.getValores(exames, "exame");
            for ( String r : recebendo )
               exameRecebido.add(r);
            System.gc();
         }
         setTextoInformacoes("Validando exames recebidos...");
         String[] temp = exameRecebido.toArray(new String[exameRecebido.size()]);
         // This single Statement serves the existence checks, the upserts, excluirExames and the
         // configuration update, so all of them end together with arquivaSQL or anulaSQL.
         Statement st = Conexao.getStatement();
         for ( String exame : temp ) {
            // Free-text fields pass through StringUtil.xmlToTexto here and through
            // StringUtil.textoDB when stored. Codes, times, ages and flags are stored as read.
            String codigo = StringUtil.getValor(exame, "codigoexame");
            String descricao = StringUtil.xmlToTexto(StringUtil.getValor(exame, "descricao"));
            String sexo = StringUtil.getValor(exame, "sexo");
            String horaEntrada = StringUtil.getValor(exame, "horaentrada");
            String horaSaida = StringUtil.getValor(exame, "horasaida");
            String filtro = StringUtil.xmlToTexto(StringUtil.getValor(exame, "filtro"));
            String diagnostico = StringUtil.xmlToTexto(StringUtil.getValor(exame, "diagnostico"));
            String interferencia = StringUtil.xmlToTexto(StringUtil.getValor(exame, "interferencia"));
            String sinonimo = StringUtil.xmlToTexto(StringUtil.getValor(exame, "sinonimo"));
            String idadeMax = StringUtil.getValor(exame, "idademax");
            String idadeMin = StringUtil.getValor(exame, "idademin");
            String idadeMaxTipo = StringUtil.getValor(exame, "idademaxtipo");
            String idadeMinTipo = StringUtil.getValor(exame, "idademintipo");
            String qtdeAmostras = StringUtil.getValor(exame, "qtdeamostras");
            String proibido = StringUtil.getValor(exame, "proibido");
            @SuppressWarnings("unused")
            String autorizacao = StringUtil.xmlToTexto(StringUtil.getValor(exame, "autorizacao"));
            
            setTextoInformacoes("\nValidando exame: " + codigo,false);
            // Starts as INSERT. The fields added with the fourth argument true (branch, lab, exam
            // code) are the ones getSelect checks for an existing row below.
            SalvaDados salvaExame = new SalvaDados("examesjalis",SalvaDados.INSERT);
            salvaExame.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvaExame.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
            salvaExame.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDB(codigo));
            salvaExame.adicionaCampo("exa_sexo", 0, true, false, sexo);
            salvaExame.adicionaCampo("exa_descricao", 0, true, false, StringUtil.textoDB(descricao));
            salvaExame.adicionaCampo("exa_horaentrada", 0, true, false, horaEntrada);
            salvaExame.adicionaCampo("exa_horasaida", 0, true, false, horaSaida);
            salvaExame.adicionaCampo("exa_filtro", 0, true, false, StringUtil.textoDB(filtro));
            salvaExame.adicionaCampo("exa_diagnostico", 0, true, false, StringUtil.textoDB(diagnostico));
            salvaExame.adicionaCampo("exa_interferencia", 0, true, false, StringUtil.textoDB(interferencia));
            salvaExame.adicionaCampo("exa_sinonimo", 0, true, false, StringUtil.textoDB(sinonimo));
            salvaExame.adicionaCampo("exa_idademax", 2, true, false, idadeMax);
            salvaExame.adicionaCampo("exa_idademin", 2, true, false, idadeMin);
            salvaExame.adicionaCampo("exa_idademaxtipo", 0, true, false, idadeMaxTipo);
            salvaExame.adicionaCampo("exa_idademintipo", 0, true, false, idadeMinTipo);
            salvaExame.adicionaCampo("exa_qtdeamostras", 2, true, false, qtdeAmostras);
            salvaExame.adicionaCampo("exa_proibido", 4, true, false, proibido);
            
            ResultSet rs = Conexao.executeQuery(st, salvaExame.getSelect());
            // A row already exists for the key fields (filial, lab, exam code), so the operation
            // changes from INSERT to UPDATE. Only rows still at INSERT are listed as new exams below.
            if ( rs.next() ) {
               salvaExame.setOperacao(SalvaDados.UPDATE);
            } 
            
            // Every write in this class goes through DBUtil.gravaAutoCopia with fil_codigo and the
            // copy setting from ParametrosGerais.getCopiaLabExterno.
            DBUtil.gravaAutoCopia(st, salvaExame, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
            
            // Listing is also skipped when the box is ticked, because a first-connection run would
            // otherwise list the whole catalogue. The code is padded to 7 columns and the
            // description to 50, so one row spans 7 + 1 + 50 = 58 columns between its outer bars,
            // which matches the header width.
            if ( salvaExame.getOperacao() == 0 && ! checkPrimeira.isSelected() )
               examesAdicionados.add("|"+Funcoes.preencheVazio(codigo, 7, Funcoes.DIREITA)+"|"+
                                     Funcoes.preencheVazio(descricao, 50, Funcoes.DIREITA)+"|");

            // Each exam's materials are saved with mco_codigo as an extra key. The same check for
            // an existing row picks UPDATE or keeps INSERT.
            String[] materiais = StringUtil.getValores(exame,"material");
            for ( String material : materiais ) {
               String codigoMaterial = StringUtil.getValor(material,"codigomaterial");
               String pergunta = StringUtil.xmlToTexto(StringUtil.getValor(material,"pergunta"));
               String preparo = StringUtil.xmlToTexto(StringUtil.getValor(material,"preparo"));
               String prepAmostra = StringUtil.xmlToTexto(StringUtil.getValor(material,"prepamostra"));
               @SuppressWarnings("unused")
               String instrColeta = StringUtil.xmlToTexto(StringUtil.getValor(material,"instrcoleta"));
               String inadequada = StringUtil.xmlToTexto(StringUtil.getValor(material,"inadequada"));
               String descricaoPrazo = StringUtil.getValor(material,"descricaoprazo");
               String descricaoMetodo = StringUtil.getValor(material,"descricaometodo");
               String descricaoMaterial = StringUtil.getValor(material,"descricaomaterial");
               String conservacao = StringUtil.xmlToTexto(StringUtil.getValor(material,"conservacao"));
               String diasConserva = StringUtil.getValor(material,"diasconserva");
               String temperaturaInicial = StringUtil.getValor(material,"temperaturainicial");
               String temperaturaFinal = StringUtil.getValor(material,"temperaturafinal");
               String referencia = StringUtil.xmlToTexto(StringUtil.getValor(material,"referencia"));
               // Only the text "true", in any letter case, gives true. Any other value, including
               // an empty one, stores false.
               boolean solicitarJejum = StringUtil.getValor(material,"solicitarjejum").equalsIgnoreCase("true");
               boolean obrigaMedicamento = StringUtil.getValor(material,"obrigamedicamento").equalsIgnoreCase("true");
               boolean obrigaDUM = StringUtil.getValor(material,"obrigadum").equalsIgnoreCase("true");
               boolean obrigaPeso = StringUtil.getValor(material,"obrigapeso").equalsIgnoreCase("true");
               boolean obrigaAltura = StringUtil.getValor(material,"obrigaaltura").equalsIgnoreCase("true");
               boolean obrigaVolume = StringUtil.getValor(material,"obrigavolume").equalsIgnoreCase("true");
               boolean obrigaTempoDiurese = StringUtil.getValor(material,"obrigatempodiurese").equalsIgnoreCase("true");
               
               SalvaDados salvaExameMaterial = new SalvaDados("examematcoletajalis",SalvaDados.INSERT);
               salvaExameMaterial.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
               salvaExameMaterial.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
               salvaExameMaterial.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDB(codigo));
               salvaExameMaterial.adicionaCampo("mco_codigo", 2, false, true, codigoMaterial);
               salvaExameMaterial.adicionaCampo("emc_pergunta", 0, true, false, StringUtil.textoDB(pergunta));
               salvaExameMaterial.adicionaCampo("emc_preparo", 0, true, false, StringUtil.textoDB(preparo));
               salvaExameMaterial.adicionaCampo("emc_prepamostra", 0, true, false, StringUtil.textoDB(prepAmostra));
               salvaExameMaterial.adicionaCampo("emc_inadequada", 0, true, false, StringUtil.textoDB(inadequada));
               salvaExameMaterial.adicionaCampo("emc_referencia", 0, true, false, StringUtil.textoDB(referencia));
               salvaExameMaterial.adicionaCampo("emc_descricaoprazo", 0, true, false, StringUtil.textoDB(descricaoPrazo));
               salvaExameMaterial.adicionaCampo("emc_descricaometodo", 0, true, false, StringUtil.textoDB(descricaoMetodo));
               salvaExameMaterial.adicionaCampo("emc_descricaomaterial", 0, true, false, StringUtil.textoDB(descricaoMaterial));
               salvaExameMaterial.adicionaCampo("emc_conservacao", 0, true, false, StringUtil.textoDB(conservacao));
               salvaExameMaterial.adicionaCampo("emc_diasconserva", 2, true, false, diasConserva);
               salvaExameMaterial.adicionaCampo("emc_temperaturainicial", 0, true, false, temperaturaInicial);
               salvaExameMaterial.adicionaCampo("emc_temperaturafinal", 0, true, false, temperaturaFinal);
               salvaExameMaterial.adicionaCampo("emc_solicitarjejum", 4, true, false, solicitarJejum);
               salvaExameMaterial.adicionaCampo("emc_obrigamedicamento", 4, true, false, obrigaMedicamento);
               salvaExameMaterial.adicionaCampo("emc_obrigadum", 4, true, false, obrigaDUM);
               salvaExameMaterial.adicionaCampo("emc_obrigapeso", 4, true, false, obrigaPeso);
               salvaExameMaterial.adicionaCampo("emc_obrigaaltura", 4, true, false, obrigaAltura);
               salvaExameMaterial.adicionaCampo("emc_obrigavolume", 4, true, false, obrigaVolume);
               salvaExameMaterial.adicionaCampo("emc_obrigatempodiurese", 4, true, false, obrigaTempoDiurese);
               
               // Reuses rs for the material's existence check. The exam-level result set is not
               // read again after this point.
               rs = Conexao.executeQuery(st, salvaExameMaterial.getSelect());
               if ( rs.next() ) {
                  salvaExameMaterial.setOperacao(SalvaDados.UPDATE);
               } 
               DBUtil.gravaAutoCopia(st, salvaExameMaterial, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
               
            }
         }
         // Deletions run after all inserts and updates and read the same listing. A code that
         // appears in both parts of the reply is therefore written first and then removed.
         ArrayList<ExameEvtevex> examesExcluidos = excluirExames(listagem, st, String.valueOf(Variaveis.filialPadrao), Integer.toString(codigoLabExterno));
         
         // The reset happens only for a ticked box. The whole configuration is serialized again
         // with primeiraConexao "0" and written back as an UPDATE on labexterno for this branch
         // and lab.
         if ( checkPrimeira.isSelected() ) {
            registro.setValor("primeiraConexao", "0");
            String xml = ConfiguradorProtocoloEvtevex.registroToXML(registro);
            SalvaDados salvaLabExterno = new SalvaDados("labexterno",SalvaDados.UPDATE);
            salvaLabExterno.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvaLabExterno.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
            salvaLabExterno.adicionaCampo("lae_configuracao", 0, false, false, xml);
            DBUtil.gravaAutoCopia(st, salvaLabExterno, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
         }
         
         // Runs only after every insert, update, delete and configuration write has gone through
         // the shared Statement without an exception.
         Conexao.arquivaSQL();
         if ( examesAdicionados.size() > 0 ) {
            // Each report table is framed by 58 dashes between plus signs, matching the 58-column
            // rows built above.
            setTextoInformacoes("+"+Funcoes.preencheVazio("","-",58,Funcoes.ESQUERDA)+"+");
            setTextoInformacoes("\n|"+Funcoes.preencheVazio("Novos exames",58,Funcoes.DIREITA)+"|",false);
            setTextoInformacoes("\n|Código |"+Funcoes.preencheVazio("Descrição",50,Funcoes.DIREITA)+"|",false);
            setTextoInformacoes("\n+"+Funcoes.preencheVazio("","-",58,Funcoes.ESQUERDA)+"+",false);
            for ( String s : examesAdicionados )
               setTextoInformacoes("\n"+s,false);
            setTextoInformacoes("\n+"+Funcoes.preencheVazio("","-",58,Funcoes.ESQUERDA)+"+",false);
         }
         // Holds one entry per deletion element plus one per matching local mapping, so a single
         // deleted exam can be printed twice, once with the remote code and once with the local
         // code.
         if ( examesExcluidos.size() > 0 ) {
            setTextoInformacoes("+"+Funcoes.preencheVazio("","-",58,Funcoes.ESQUERDA)+"+");
            setTextoInformacoes("\n|"+Funcoes.preencheVazio("Exames excluidos",58,Funcoes.DIREITA)+"|",false);
            setTextoInformacoes("\n|Código |"+Funcoes.preencheVazio("Descrição",50,Funcoes.DIREITA)+"|",false);
            setTextoInformacoes("\n+"+Funcoes.preencheVazio("","-",58,Funcoes.ESQUERDA)+"+",false);
            for ( ExameEvtevex e : examesExcluidos )
               setTextoInformacoes("\n|"+Funcoes.preencheVazio(e.getExame(), 7, Funcoes.DIREITA)+"|"+Funcoes.preencheVazio(e.getDescricaoExame(), 50, Funcoes.DIREITA)+"|",false);
            setTextoInformacoes("\n+"+Funcoes.preencheVazio("","-",58,Funcoes.ESQUERDA)+"+",false);
         }
         setTextoInformacoes("\nImportação finalizada",false);
         Funcoes.mensagem(ImportacaoEvtevex.this, "Importação finalizada com sucesso!!!",  Funcoes.MENSAGEM_AVISO);
         retorno = true;
      } catch (Exception e) {
         retorno = false;
         // Any exception from anulaSQL is ignored, so the original error is still the one shown
         // and logged.
         try { Conexao.anulaSQL(); } catch (Exception e1) {}
         ErrorLogger.mostraMensagem(ImportacaoEvtevex.this, e.getMessage(), e.getStackTrace(), "ImportacaoEvtevex (241)");
      }
      System.gc();
      return retorno;
   }

   /**
    * Reads the examesexcluir block, whose excluir elements each carry a codigo and an optional
    * material. For each element it looks up the local description, handles every local mapping
    * whose remote codes match, and deletes the imported rows. Example: excluir X/5 with one
    * mapping from local L1/3 to remote X/5 returns two entries, L1/3 and X/5. An empty block
    * returns an empty list before any query runs.
    */
   private ArrayList<ExameEvtevex> excluirExames(String xml, Statement st, String filial, String laeCodigo) throws SQLException, NumberFormatException, SalvaDadosException {
      String exames = StringUtil.getValor(xml, "examesexcluir");
      ArrayList<ExameEvtevex> examesExcluidos = new ArrayList<ExameEvtevex>();
      if ( Funcoes.textoVazio(exames) )
         return examesExcluidos;
      // All mappings for this branch and lab are loaded once, before the loop, and scanned again
      // for each deletion element.
      ArrayList<ExameEvtevex> examesEvtevex = getExamesEvtevex(st, filial, laeCodigo);
      String[] examesExcluir = StringUtil.getValores(exames, "excluir");
      StringBuilder sql = new StringBuilder();
      
      for ( String s : examesExcluir ) {
         String codigo = StringUtil.getValor(s, "codigo");
         String material = StringUtil.getValor(s, "material");
         String descricao = "";
         
         // The builder is cleared on each pass so one StringBuilder can be reused for every code.
         sql.setLength(0);
         sql.append("select exa_descricao from exames where fil_codigo = ").append(Variaveis.filialPadrao);
         sql.append(" and exa_codigo = ?");
         // o código vem do servidor remoto, por isso vai como parâmetro
         PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
         ps.setString(1, codigo);
         ResultSet rs = ps.executeQuery();
         // When the code has no row in exames, the description stays "" and the report shows a
         // blank description.
         if ( rs.next() )
            descricao = rs.getString("exa_descricao");
         rs.close();
         ps.close();
         
         for ( ExameEvtevex e : examesEvtevex ) {
            if ( e.getExameLae().equalsIgnoreCase(codigo) &&
                  e.getMaterialLae().equalsIgnoreCase(material) ) {
               // Matching compares remote exam and material codes without regard to case. The
               // local material code is parsed with Integer.parseInt, so a non-numeric value
               // throws NumberFormatException out of this method. For each match,
               // IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno is called with null as its
               // last argument.
               IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st,filial,Integer.parseInt(laeCodigo),e.getExame(),Integer.parseInt(e.getMaterial()),null);
               examesExcluidos.add(new ExameEvtevex(e.getExame(), e.getMaterial(), descricao, laeCodigo, codigo, material));
            }
         }
         
         // With a material, only that material's row in examematcoletajalis is touched. Without
         // one, all of the exam's material rows are touched, and then its examesjalis row. All of
         // these use DELETE on the key fields.
         if ( ! Funcoes.textoVazio(material) ) {
            SalvaDados salvar = new SalvaDados("examematcoletajalis", SalvaDados.DELETE);
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("lae_codigo", 2, false, true, laeCodigo);
            salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDB(codigo));
            salvar.adicionaCampo("mco_codigo", 2, false, true, material);
            DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
            examesExcluidos.add(new ExameEvtevex(codigo, material, descricao, laeCodigo, codigo, material));
         } else {
            SalvaDados salvar = new SalvaDados("examematcoletajalis", SalvaDados.DELETE);
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("lae_codigo", 2, false, true, laeCodigo);
            salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDB(codigo));
            DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
            salvar = new SalvaDados("examesjalis", SalvaDados.DELETE);
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("lae_codigo", 2, false, true, laeCodigo);
            salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDB(codigo));
            DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
            examesExcluidos.add(new ExameEvtevex(codigo, material, descricao, laeCodigo, codigo, material));
         }
      }
      return examesExcluidos;
   }

   /**
    * Reads the stored mappings, whose ele_xmllabexterno holds an exame element with codigoExame
    * and codigoMaterial tags. These are camel-case names, unlike the lower-case tags in the server
    * reply. Each mapping becomes an ExameEvtevex with an empty description, in exa_codigo then
    * mco_codigo order.
    */
   private ArrayList<ExameEvtevex> getExamesEvtevex(Statement st, String filial, String laeCodigo) throws SQLException {
      ArrayList<ExameEvtevex> examesEvtevex = new ArrayList<ExameEvtevex>();
      StringBuilder sql = new StringBuilder();
      
      sql.append("select fil_codigo, exa_codigo, mco_codigo, ele_xmllabexterno ");
      sql.append("from examematcoletalabexterno ");
      sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
      sql.append(" and lae_codigo = ").append(laeCodigo);
      sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
      sql.append(" order by exa_codigo, mco_codigo ");
      ResultSet rs = st.executeQuery(sql.toString());
      while ( rs.next() ) {
         String xml = rs.getString("ele_xmllabexterno");
         // Also skips any value that Funcoes.textoVazio treats as empty, beyond the null and ''
         // filter in the SQL.
         if ( Funcoes.textoVazio(xml) )
            continue;
         xml = StringUtil.getValor(rs.getString("ele_xmllabexterno"),"exame");
         String exameLae = StringUtil.getValor(xml,"codigoExame");
         String materialLae = StringUtil.getValor(xml,"codigoMaterial");
         examesEvtevex.add(new ExameEvtevex(rs.getString("exa_codigo"),rs.getString("mco_codigo"),"",laeCodigo,exameLae,materialLae));
      }
      return examesEvtevex;
   }
   
   /**
    * Sends codigoFilial and codigoCliente to the validaCliente action and returns the reply's ok
    * flag. A RemoteException goes to the caller, where importarArquivo's catch reports it.
    */
   public static boolean validaCliente(WSCliente ws, String codigoFilial, String codigoCliente) throws RemoteException{
      ParametroSet param = new ParametroSet();
      param.setString("codigoFilial", codigoFilial);
      param.setString("codigoCliente", codigoCliente);
      ParametroSet paramRetorno = ws.executaAcao("validaCliente", param);
      return paramRetorno.getBoolean("ok");
   }
   
   /**
    * Same exchange as validaCliente, but with codigoConvenio and the validaConvenio action.
    */
   public static boolean validaConvenio(WSCliente ws, String codigoFilial, String codigoConvenio) throws RemoteException{
      ParametroSet param = new ParametroSet();
      param.setString("codigoFilial", codigoFilial);
      param.setString("codigoConvenio", codigoConvenio);
      ParametroSet paramRetorno = ws.executaAcao("validaConvenio", param);
      return paramRetorno.getBoolean("ok");
   }

   /**
    * Besides branch, agreement and the first-connection flag, it sends the key from an Apoiado
    * built from the numeric branch, the branch type and the numeric agreement. Non-numeric codes
    * throw NumberFormatException before any remote call is made. The reply's listaExamesImportar
    * holds exame elements and an optional examesexcluir block.
    */
   private String getListaExamesImportar(WSCliente ws, 
                                 String codigoFilial, 
                                 String codigoConvenio, 
                                 boolean primeiraConexao,
                                 String tipoFilial) throws RemoteException{
      ParametroSet param = new ParametroSet();
      param.setString("codigoFilial", codigoFilial);
      param.setString("codigoConvenio", codigoConvenio);
      Apoiado apoiado = new Apoiado(Integer.parseInt(codigoFilial),tipoFilial,Integer.parseInt(codigoConvenio));
      param.setString("chave",apoiado.getChave());
      param.setBoolean("primeiraConexao", primeiraConexao);
      ParametroSet paramRetorno = ws.executaAcao("getListaExamesImportar", param);
      return paramRetorno.getString("listaExamesImportar");
   }
   
   /**
    * Asks the getExamesEvtevex action without codigoExame, unlike the overload below, and returns
    * the reply's exames text.
    */
   @SuppressWarnings("unused")
   private String getExamesEvtevex(WSCliente ws, String codigoFilial, String codigoConvenio, boolean primeiraConexao) throws RemoteException{
      ParametroSet param = new ParametroSet();
      param.setString("codigoFilial", codigoFilial);
      param.setString("codigoConvenio", codigoConvenio);
      param.setBoolean("primeiraConexao", primeiraConexao);
      ParametroSet paramRetorno = ws.executaAcao("getExamesEvtevex", param);
      return paramRetorno.getString("exames");
   }

   /**
    * Adds codigoExame to the request so the reply carries only that code's exame elements.
    * importarArquivo calls it once per code in the list.
    */
   private String getExamesEvtevex(WSCliente ws, String codigoFilial, String codigoConvenio, String codigoExame, boolean primeiraConexao) throws RemoteException{
      ParametroSet param = new ParametroSet();
      param.setString("codigoFilial", codigoFilial);
      param.setString("codigoConvenio", codigoConvenio);
      param.setBoolean("primeiraConexao", primeiraConexao);
      param.setString("codigoExame", codigoExame);
      ParametroSet paramRetorno = ws.executaAcao("getExamesEvtevex", param);
      return paramRetorno.getString("exames");
   }
   
}
