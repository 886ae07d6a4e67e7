/*
 * Builds triage labels for one requisition's exams and sends them to the label printer chosen by
 * the branch's layout. The public `imprimir` overloads normalise their arguments into a flat array
 * of exam/material pairs and reach the five-argument `imprimir`. That method calls `criaEtiqueta`
 * to read the eligible exam rows, stamp them as printed and group them into per-tube label rows
 * through `localizar` and `adicionaTubo`. It then copies each label row into a `ModeloGridTable`
 * in the field order of `Impressao.CAMPOS_ETQ_TRIAGEM` and prints it with either the report
 * generator or the thermal printer. The layout lookup relies on the two static fields, which
 * `criaEtiqueta` must have filled first.
 */
package evtevex.laboratorio.util.impressao.remover;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ImprimirEtqTriagem {

  /**
   * Indices into the Object[] label rows built by `criaEtiqueta` and `adicionaTubo`, which must
   * list values in exactly this order. COLUNA_CODIGO holds the container code (`rec_codigo`),
   * while COLUNA_REQUISICAO_TUBO holds the composed tube code built from branch, requisition and
   * container.
   */
  private static final int COLUNA_CODIGO = 0;
  private static final int COLUNA_EXAME = 1;
  private static final int COLUNA_CODIGO_MATERIAL = 2;
  private static final int COLUNA_DESCRICAO_MATERIAL = 3;
  private static final int COLUNA_ABREVIATURA = 4;
  private static final int COLUNA_QTDE = 5;
  private static final int COLUNA_VOLUME = 6;
  private static final int COLUNA_CAPACIDADE = 7;
  private static final int COLUNA_REQUISICAO_TUBO = 8;
  private static final int COLUNA_PACIENTE = 9;
  private static final int COLUNA_CODIGO_FILIAL = 10;
  private static final int COLUNA_NOME_FILIAL = 11;
  private static final int COLUNA_UNIDADE = 12;
  private static final int COLUNA_CODIGO_SETOR = 13;
  private static final int COLUNA_DESCRICAO_SETOR = 14;
  private static final int COLUNA_SIGLA_SETOR = 15;
  private static final int COLUNA_DATA_HORA_COLETA = 16;
  private static final int COLUNA_DESCRICAO_TUBO = 17;
  private static final int COLUNA_CODIGO_COLETA = 18;
  private static final int COLUNA_DESCRICAO_COLETA = 19;
  private static final int COLUNA_CODIGO_CONVENIO = 20;
  private static final int COLUNA_RAZAO_CONVENIO = 21;
  private static final int COLUNA_FANTASIA_CONVENIO = 22;
  private static final int COLUNA_DATAHORA_ATUAL = 23;
  private static final int COLUNA_PESO = 24;
  private static final int COLUNA_ALTURA = 25;
  private static final int COLUNA_IDADE = 26;
  private static final int COLUNA_JEJUM = 27;
  private static final int COLUNA_DIURESE = 28;
  private static final int COLUNA_TEMPO_DIURESE = 29;
  private static final int COLUNA_GESTANTE = 30;
  private static final int COLUNA_MATERIAL_INFORMADO = 31;
  private static final int COLUNA_URGENTE = 32;
  private static final int COLUNA_DATA_HORA_TRIAGEM = 33;
  /**
   * Overwritten for every row read by `criaEtiqueta`, so after it returns this holds the insurer
   * of the last row. `imprimir` then passes it to `ExameUtil.getCodigoLayout` to choose the
   * layout.
   */
  private static String codigoConvenio;
  /**
   * Set alongside `codigoConvenio` from `des_codigo` of the last row read, and used only for the
   * layout lookup.
   */
  private static String codigoDestino;

  /**
   * Prints every pending label of the requisition: no exam filter, and only exams not yet stamped
   * as printed.
   */
  public static void imprimir(String filial, String requisicao, String usuario) throws SQLException {
    imprimir(filial, requisicao, null, usuario, false);
  }

  /**
   * With `reimprimir` true, exams already stamped with a triage-label date are included again.
   */
  public static void imprimir(String filial, String requisicao, String usuario, boolean reimprimir) throws SQLException {
    imprimir(filial, requisicao, null, usuario, reimprimir);
  }

  /**
   * Prints labels for one exam/material pair and always includes it even if it was printed before.
   */
  public static void imprimir(String filial, String requisicao, String codigoExame, int codigoMaterial, String usuario) throws SQLException {
    imprimir(filial, requisicao, new String[]{codigoExame, String.valueOf(codigoMaterial)}, usuario, true);
  }

  public static void imprimir(String filial, String requisicao, String codigoExame, int codigoMaterial, String usuario, boolean reimprimir) throws SQLException {
    imprimir(filial, requisicao, new String[]{codigoExame, String.valueOf(codigoMaterial)}, usuario, reimprimir);
  }

  /**
   * Interleaves the two arrays into pairs, e.g. exames {"A","B"} and materiais {1,3} give
   * {"A","1","B","3"}. It returns without printing when either array is null or their lengths
   * differ.
   */
  public static void imprimir(String filial, String requisicao, String[] exames, int[] materiais, String usuario, boolean reimprimir) throws SQLException {
    if (exames == null || materiais == null || exames.length != materiais.length) {
      return;
    }
    // The combined length is exactly twice the number of pairs, which is the pairing
    // `criaEtiqueta` expects when it steps through the array by two.
    String[] temp = new String[exames.length + materiais.length];
    int count = 0;
    for (int i = 0; i < exames.length; i++) {
      temp[count++] = exames[i];
      temp[count++] = String.valueOf(materiais[i]);
    }
    imprimir(filial, requisicao, temp, usuario, reimprimir);
  }

  /**
   * Core entry point: `exames` is null or a flat array of exam code followed by material code. If
   * no label rows come back, nothing is printed and no message is shown.
   */
  public static void imprimir(String filial, String requisicao, String[] exames, String usuario, boolean reimprimir) throws SQLException {
    ArrayList listaEtiquetas = criaEtiqueta(filial, requisicao, exames, usuario, reimprimir);
    String[] campos = Impressao.CAMPOS_ETQ_TRIAGEM;
    ModeloGridTable modeloDados = new ModeloGridTable(campos);
    if (listaEtiquetas != null && listaEtiquetas.size() > 0) {
      int ultimaPosicao = 0;
      int linha = 0;
      for (int i = 0; i < listaEtiquetas.size(); i++) {
        // Each label row becomes one grid line. `ultimaPosicao` restarts at column 0 and advances
        // once per layout field, so grid columns follow `campos`, not the COLUNA_* order.
        ultimaPosicao = 0;
        Object[] c = (Object[]) listaEtiquetas.get(i);
        modeloDados.addLine(new Object[c.length]);
        linha = modeloDados.getRowCount() - 1;
        // Each layout field name is mapped to the matching row column; a name not listed here
        // still takes a column and is filled with an empty string, so later fields keep their
        // positions.
        for (int j = 0; j < campos.length; j++) {
          // Field `codigoTubo` receives the container code, while field `codigoRequisicao` further
          // down receives the composed branch+requisition+container code.
          if (campos[j].equals("codigoTubo")) {
            modeloDados.setValueAt(c[COLUNA_CODIGO], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigosExames")) {
            modeloDados.setValueAt(c[COLUNA_EXAME], linha, ultimaPosicao++);
          } else if (campos[j].equals("nomePaciente")) {
            modeloDados.setValueAt(c[COLUNA_PACIENTE], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoMaterial")) {
            modeloDados.setValueAt(c[COLUNA_CODIGO_MATERIAL], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoMaterial")) {
            modeloDados.setValueAt(c[COLUNA_DESCRICAO_MATERIAL], linha, ultimaPosicao++);
          } else if (campos[j].equals("abreviaturaMaterial")) {
            modeloDados.setValueAt(c[COLUNA_ABREVIATURA], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoRequisicao")) {
            modeloDados.setValueAt(c[COLUNA_REQUISICAO_TUBO], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoFilial")) {
            modeloDados.setValueAt(c[COLUNA_CODIGO_FILIAL], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoFilial")) {
            modeloDados.setValueAt(c[COLUNA_NOME_FILIAL], linha, ultimaPosicao++);
          } else if (campos[j].equals("capacidadeRecipiente")) {
            modeloDados.setValueAt(c[COLUNA_CAPACIDADE], linha, ultimaPosicao++);
          } else if (campos[j].equals("unidadeRecipiente")) {
            modeloDados.setValueAt(c[COLUNA_UNIDADE], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoSetor")) {
            modeloDados.setValueAt(c[COLUNA_CODIGO_SETOR], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoSetor")) {
            modeloDados.setValueAt(c[COLUNA_DESCRICAO_SETOR], linha, ultimaPosicao++);
          } else if (campos[j].equals("siglaSetor")) {
            modeloDados.setValueAt(c[COLUNA_SIGLA_SETOR], linha, ultimaPosicao++);
          } else if (campos[j].equals("dataHoraColeta")) {
            modeloDados.setValueAt(c[COLUNA_DATA_HORA_COLETA], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoRecipiente")) {
            modeloDados.setValueAt(c[COLUNA_DESCRICAO_TUBO], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoColeta")) {
            modeloDados.setValueAt(c[COLUNA_CODIGO_COLETA], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoColeta")) {
            modeloDados.setValueAt(c[COLUNA_DESCRICAO_COLETA], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoConvenio")) {
            modeloDados.setValueAt(c[COLUNA_CODIGO_CONVENIO], linha, ultimaPosicao++);
          } else if (campos[j].equals("razaoConvenio")) {
            modeloDados.setValueAt(c[COLUNA_RAZAO_CONVENIO], linha, ultimaPosicao++);
          } else if (campos[j].equals("fantasiaConvenio")) {
            modeloDados.setValueAt(c[COLUNA_FANTASIA_CONVENIO], linha, ultimaPosicao++);
          } else if (campos[j].equals("dataHoraAtual")) {
            modeloDados.setValueAt(c[COLUNA_DATAHORA_ATUAL], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("pesoPaciente")) {
            modeloDados.setValueAt(c[COLUNA_PESO], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("alturaPaciente")) {
            modeloDados.setValueAt(c[COLUNA_ALTURA], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("idadePaciente")) {
            modeloDados.setValueAt(c[COLUNA_IDADE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("gestantePaciente")) {
            modeloDados.setValueAt(c[COLUNA_GESTANTE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("descricaoMaterialInformado")) {
            modeloDados.setValueAt(c[COLUNA_MATERIAL_INFORMADO], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("tempoJejumExame")) {
            modeloDados.setValueAt(c[COLUNA_JEJUM], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("volumeDiureseExame")) {
            modeloDados.setValueAt(c[COLUNA_DIURESE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("tempoDiureseExame")) {
            modeloDados.setValueAt(c[COLUNA_TEMPO_DIURESE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("urgenteRequisicao")) {
            modeloDados.setValueAt(c[COLUNA_URGENTE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("dataHoraTriagem")) {
            modeloDados.setValueAt(c[COLUNA_DATA_HORA_TRIAGEM], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("volumeUtilizadoRecipiente")) {
            modeloDados.setValueAt(c[COLUNA_VOLUME], linha, ultimaPosicao++);
          } else {
            modeloDados.setValueAt("", linha, ultimaPosicao++);
          }
        }
      }
      // Must run after `criaEtiqueta`, because the insurer and destination it uses come from the
      // static fields set while reading rows.
      String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino);
      StringBuffer buf = new StringBuffer("");
      Statement st = Conexao.getStatement();
      buf.delete(0, buf.length());
      // `numero` lets only a parsed integer into the SQL text; `codigoLayout` is appended as
      // returned by `ExameUtil`.
      buf.append("select lay_etqtri, lay_tipoetqtri from layout where fil_codigo = ");
      buf.append(numero(filial));
      buf.append(" and lay_codigo = ");
      buf.append(codigoLayout);
      ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());
      // A missing layout row or an empty `lay_etqtri` model leads to the error message below
      // instead of printing.
      if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_etqtri"))) {
        String tipo = rsLayout.getString("lay_tipoetqtri");
        // "C" renders the model through the report `Gerador`, "T" sends it to the thermal printer.
        // Any other type prints nothing, but the interface export below still runs.
        if (tipo.equalsIgnoreCase("C")) {
          Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
          // The printer name comes from the local parameter `impressoraEtqTriagem`, matched
          // through `Impressao.comparaNomeImpressoraReduzido`. The thermal branch uses the same
          // lookup.
          gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtqTriagem")));
          gerador.executar(rsLayout.getString("lay_etqtri"), modeloDados);
        } else if (tipo.equalsIgnoreCase("T")) {
          ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtqTriagem")), false);
          termica.setDados(modeloDados);
          termica.imprimir(rsLayout.getString("lay_etqtri"));
        }
        // When the general export setting is 2, an interface record of type "etiquetatriagem" is
        // generated for the requisition after printing.
        if (ParametrosGerais.getExportarInterface() == 2) {
          ExportarInterface.criaInterface(filial, requisicao, "etiquetatriagem");
        }
      } else {
        Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
      }
      rsLayout.close();
      st.close();
    }
  }

  /**
   * Returns one Object[] per physical label in COLUNA_* order. It also stamps every exam row it
   * reads with the current time and user as having had its triage label printed.
   */
  private static ArrayList criaEtiqueta(String filial, String requisicao, String[] exames, String usuario, boolean reimprimir) throws SQLException {
    Statement statement = Conexao.getStatement();
    Statement stSalvar = Conexao.getStatement();
    // Several lookup tables are left-joined. The plain join on `recipientes` uses columns of
    // `reciptriagem`, so exams without a container configuration for their material yield no row
    // at all.
    StringBuffer buf = new StringBuffer("select a.exa_codigo, c.rec_capacidade, b.rec_codigo, b.rtr_qtde, b.rtr_volume, ");
    buf.append("d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, c.rec_capacidade, c.unm_codigo, ");
    buf.append("s.set_codigo, s.set_descricao, s.set_sigla, a.fil_codigo, filial.fil_descricao, e.con_codigo, e.des_codigo, ");
    buf.append("a.exr_datamaterial, a.exr_datatriagem, c.rec_descricao, coletas.col_codigo, coletas.col_descricao, ");
    buf.append("con.con_codigo, con.con_razao, con.con_fantasia, ");
    buf.append("current_timestamp as dataHoraAtual, e.req_urgente, ");
    buf.append("e.req_peso, e.req_altura, e.req_idade, e.req_anomes, ");
    buf.append("a.exr_tempojejum, a.exr_volumediurese, a.exr_tempodiurese, ");
    buf.append("e.req_gestante, a.exr_descricaomaterial ");
    buf.append("from examerequisicao a ");
    buf.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
    buf.append("left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");
    buf.append("left join reciptriagem b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) and a.mco_codigo = b.mco_codigo ");
    buf.append("join recipientes c on b.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");
    buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
    buf.append("left join examesetor es on a.fil_codigo = es.fil_codigo and upper(a.exa_codigo) = upper(es.exa_codigo) ");
    buf.append("left join setores s on es.fil_codigo = s.fil_codigo and es.set_codigo = s.set_codigo ");
    buf.append("left join coletas on e.fil_codigo = coletas.fil_codigo and e.col_codigo = coletas.col_codigo ");
    buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
    buf.append("left join convenios con on e.fil_codigo = con.fil_codigo and e.con_codigo = con.con_codigo ");
    buf.append("where a.fil_codigo = ");
    buf.append(numero(filial));
    buf.append(" and a.req_codigo = ");
    buf.append(numero(requisicao));
    // Adds one "(exam and material)" condition per pair. `exames[i]` is quoted with apostrophes
    // doubled, and the material must parse as an integer.
    if (exames != null && exames.length > 0) {
      // exames vem em pares: codigo do exame seguido do codigo do material
      buf.append(" and (");
      for (int i = 0; i < exames.length; i += 2) {
        buf.append("(a.exa_codigo = '");
        buf.append(String.valueOf(exames[i]).replace("'", "''"));
        buf.append("' and a.mco_codigo = ");
        buf.append(numero(exames[i + 1]));
        buf.append(") ");
        // Puts " or " between pairs but not after the last one: with 4 entries, i=0 gives 1<3 and
        // adds it, i=2 gives 3<3 and stops.
        if (i + 1 < exames.length - 1) {
          buf.append(" or ");
        }
      }
      buf.append(") ");
    }
    // Eligible situations are null, empty or T. When the local parameter
    // `imprimirEtiquetaTriagemSemMaterial` equals "1", situations F and R are accepted as well.
    buf.append(" and (a.exr_situacao is null or a.exr_situacao = '' or a.exr_situacao = '");
    buf.append("T");
    if (ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial") != null && ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial").equals("1")) {
      buf.append("' or a.exr_situacao = '").append("F");
      buf.append("' or a.exr_situacao = '").append("R");
    }
    buf.append("') and ");
    // On a first print only exams never stamped are taken; reprinting drops this filter.
    if (!reimprimir) {
      buf.append(" a.exr_dataetqtriagem is null and ");
    }
    // Requires the exam's sector link to enable triage labels. Since this tests a column from the
    // left-joined `examesetor`, exams without such a link are excluded.
    buf.append(" es.ese_printetqtriagem = true ");
    // Sorting by sector and container places rows that can share a tube next to each other, and
    // fixes the order in which exams are appended to a label.
    buf.append(" order by s.set_codigo, b.rec_codigo, a.mco_codigo, b.rtr_qtde, a.exa_codigo");
    ResultSet rsTriagem = Conexao.executeQuery(statement, buf.toString());
    ArrayList lista = new ArrayList();
    while (rsTriagem.next()) {
      // Reassigned on every row, so when rows differ only the last row's insurer and destination
      // reach the layout lookup.
      codigoConvenio = rsTriagem.getString("con_codigo");
      codigoDestino = rsTriagem.getString("des_codigo");
      // The stamp is written through a second statement while `rsTriagem` stays open on the first.
      // It runs for every row read, also when reprinting, so later first-print calls skip these
      // exams.
      StringBuilder bui = new StringBuilder("update examerequisicao set exr_dataetqtriagem = current_timestamp, usr_codetqtriagem = '");
      bui.append(String.valueOf(usuario).replace("'", "''"));
      bui.append("' where fil_codigo = ");
      bui.append(numero(filial));
      bui.append(" and req_codigo = ");
      bui.append(rsTriagem.getString("req_codigo"));
      bui.append(" and exa_codigo = '");
      bui.append(String.valueOf(rsTriagem.getString("exa_codigo")).replace("'", "''"));
      bui.append("' and mco_codigo = ");
      bui.append(rsTriagem.getString("mco_codigo"));
      Conexao.execute(filial, stSalvar, bui.toString());
      // A null `rtr_qtde` counts as one label; otherwise that many copies are produced for this
      // exam.
      int qtde = DBUtil.campoNull(rsTriagem.getString("rtr_qtde")) ? 1 : rsTriagem.getInt("rtr_qtde");
      int pos = -1;
      for (int i = 0; i < qtde; i++) {
        pos = localizar(0, rsTriagem.getString("set_codigo"), rsTriagem.getString("rec_codigo"), lista);
        // Only the first copy may join an existing tube. Copies after it always start a new label
        // row, so e.g. `rtr_qtde` 3 yields at least two separate new rows.
        if (qtde > 1 && i > 0) {
          pos = -1;
        }
        // The tube code concatenates the branch, the requisition and the container (or "0" when
        // there is none), each passed through `Funcoes.preencheZero` with its own digit count from
        // `ParametrosGerais`.
        String codigoTubo = Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(rsTriagem.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()) + Funcoes.preencheZero(DBUtil.campoNull(rsTriagem.getString("rec_codigo")) ? "0" : rsTriagem.getString("rec_codigo"), ParametrosGerais.getDigitosTuboTubo());
        if (pos > -1) {
          adicionaTubo(lista, pos, rsTriagem.getString("rec_codigo"), rsTriagem.getString("exa_codigo"), rsTriagem.getString("mco_codigo"), rsTriagem.getString("mco_descricao"), rsTriagem.getString("mco_abreviatura"), String.valueOf(qtde), rsTriagem.getString("rtr_volume"), rsTriagem.getString("rec_capacidade"), codigoTubo, rsTriagem.getString("pac_nome"), rsTriagem.getString("fil_codigo"), rsTriagem.getString("fil_descricao"), rsTriagem.getString("unm_codigo"), rsTriagem.getString("set_codigo"), rsTriagem.getString("set_descricao"), rsTriagem.getString("set_sigla"), rsTriagem.getTimestamp("exr_datamaterial"), rsTriagem.getString("rec_descricao"), rsTriagem.getString("col_codigo"), rsTriagem.getString("col_descricao"), rsTriagem.getString("con_codigo"), rsTriagem.getString("con_razao"), rsTriagem.getString("con_fantasia"), rsTriagem.getTimestamp("dataHoraAtual"), rsTriagem.getDouble("req_peso"), rsTriagem.getDouble("req_altura"), rsTriagem.getString("req_idade") + " " + Tipos.tipoIdade(rsTriagem.getString("req_anomes")), rsTriagem.getString("exr_tempojejum"), rsTriagem.getDouble("exr_volumediurese"), rsTriagem.getString("exr_tempodiurese"), rsTriagem.getBoolean("req_gestante"), rsTriagem.getString("exr_descricaomaterial"), rsTriagem.getBoolean("req_urgente"), rsTriagem.getTimestamp("exr_datatriagem"));
        } else {
          // A new label row in COLUNA_* order. Per JDBC, null weights, heights and diuresis
          // volumes read as 0 and null flags as false. Age is `req_idade` followed by the unit
          // text that `Tipos.tipoIdade` gives for `req_anomes`.
          lista.add(new Object[]{rsTriagem.getString("rec_codigo"), rsTriagem.getString("exa_codigo"), rsTriagem.getString("mco_codigo"), rsTriagem.getString("mco_descricao"), rsTriagem.getString("mco_abreviatura"), String.valueOf(qtde), rsTriagem.getString("rtr_volume"), rsTriagem.getString("rec_capacidade"), codigoTubo, rsTriagem.getString("pac_nome"), rsTriagem.getString("fil_codigo"), rsTriagem.getString("fil_descricao"), rsTriagem.getString("unm_codigo"), rsTriagem.getString("set_codigo"), rsTriagem.getString("set_descricao"), rsTriagem.getString("set_sigla"), rsTriagem.getTimestamp("exr_datamaterial"), rsTriagem.getString("rec_descricao"), rsTriagem.getString("col_codigo"), rsTriagem.getString("col_descricao"), rsTriagem.getString("con_codigo"), rsTriagem.getString("con_razao"), rsTriagem.getString("con_fantasia"), rsTriagem.getTimestamp("dataHoraAtual"), rsTriagem.getDouble("req_peso"), rsTriagem.getDouble("req_altura"), rsTriagem.getString("req_idade") + " " + Tipos.tipoIdade(rsTriagem.getString("req_anomes")), rsTriagem.getString("exr_tempojejum"), rsTriagem.getDouble("exr_volumediurese"), rsTriagem.getString("exr_tempodiurese"), rsTriagem.getBoolean("req_gestante"), rsTriagem.getString("exr_descricaoMaterial"), rsTriagem.getBoolean("req_urgente"), rsTriagem.getTimestamp("exr_datatriagem")});
        }
      }
    }
    rsTriagem.close();
    stSalvar.close();
    statement.close();
    return lista;
  }

  /**
   * Turns a value into its canonical integer text, e.g. " 0042 " becomes "42". Null or non-numeric
   * input raises SQLException, so only digits and a sign reach the SQL.
   */
  private static String numero(String valor) throws SQLException {
    try {
      return String.valueOf(Long.parseLong(String.valueOf(valor).trim()));
    } catch (NumberFormatException e) {
      throw new SQLException("Valor numérico inválido: " + valor);
    }
  }

  /**
   * Returns the index of the first row at or after `posini` whose container code is a String equal
   * to `tubo` and whose sector equals `setor`. It returns -1 when there is no match or `posini` is
   * past the end; a null `tubo` never matches.
   */
  private static int localizar(int posini, String setor, String tubo, ArrayList lista) {
    int retorno = -1;
    if (posini < lista.size() && lista.size() > 0) {
      for (int i = posini; i < lista.size(); i++) {
        Object[] o = (Object[]) lista.get(i);
        if (o[COLUNA_CODIGO] instanceof String && o[COLUNA_CODIGO].equals(tubo) && o[COLUNA_CODIGO_SETOR].equals(setor)) {
          retorno = i;
          break;
        }
      }
    }
    return retorno;
  }

  /**
   * Fits one more exam into the tube at `pos`, or into a later matching tube, or appends a new
   * tube row. The list is changed in place, so callers can ignore the returned reference. Every
   * field except the added volume and exam code stays as the first exam put there set it.
   */
  private static ArrayList adicionaTubo(ArrayList lista, int pos, String tubo, String exame, String codigoMaterial, String descricaoMaterial, String abrv, String qtde, String volume, String capacidade, String codigoRequisicaoTubo, String nomePaciente, String codigoFilial, String descricaoFilial, String unidadeRecipiente, String codigoSetor, String descricaoSetor, String siglaSetor, Timestamp dataHora, String descricaoTubo, String codigoColeta, String descricaoColeta, String codigoConvenio, String razaoConvenio, String fantasiaConvenio, Timestamp dataHoraAtual, Double peso, Double altura, String idade, String jejum, double diurese, String tempoDiurese, boolean gestante, String descricaoMaterialInformado, boolean urgente, Timestamp dataHoraTriagem) {
    Object[] s = (Object[]) lista.get(pos);
    double capacity = 0;
    double volumeUtilizado = 0;
    double novoVolume = 0;
    // Capacity and used volume are read from the stored row after `Funcoes.limpaDecimal`. The
    // incoming volume is parsed as is, and a non-numeric value counts as 0.
    if (Funcoes.isNumeric(s[COLUNA_CAPACIDADE].toString())) {
      capacity = Double.parseDouble(Funcoes.limpaDecimal(s[COLUNA_CAPACIDADE].toString()));
    }
    if (s[COLUNA_VOLUME] != null && Funcoes.isNumeric(s[COLUNA_VOLUME].toString())) {
      volumeUtilizado = Double.parseDouble(Funcoes.limpaDecimal(s[COLUNA_VOLUME].toString()));
    }
    if (Funcoes.isNumeric(volume)) {
      novoVolume = Double.parseDouble(volume);
    }
    // o volume nao cabe no tubo atual: procura outro tubo igual do setor ou cria um novo
    if (capacity != 0 && (capacity <= 0 || capacity - volumeUtilizado < novoVolume)) {
      // The search starts after the current tube, so each recursive step moves forward and the
      // recursion ends at the end of the list.
      pos = localizar(pos + 1, codigoSetor, tubo, lista);
      if (pos < 0) {
        // The new tube starts with only this exam's volume as used volume, and its exam code is
        // formatted by `Funcoes.preencheVazio` to width 5, matching how merged codes are appended.
        lista.add(new Object[]{tubo, Funcoes.preencheVazio(exame, 5, Funcoes.DIREITA), codigoMaterial, descricaoMaterial, abrv, qtde, volume, capacidade, codigoRequisicaoTubo, nomePaciente, codigoFilial, descricaoFilial, unidadeRecipiente, codigoSetor, descricaoSetor, siglaSetor, dataHora, descricaoTubo, codigoColeta, descricaoColeta, codigoConvenio, razaoConvenio, fantasiaConvenio, dataHoraAtual, peso, altura, idade, jejum, diurese, tempoDiurese, gestante, descricaoMaterialInformado, urgente, dataHoraTriagem});
      } else {
        lista = adicionaTubo(lista, pos, tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume, capacidade, codigoRequisicaoTubo, nomePaciente, codigoFilial, descricaoFilial, unidadeRecipiente, codigoSetor, descricaoSetor, siglaSetor, dataHora, descricaoTubo, codigoColeta, descricaoColeta, codigoConvenio, razaoConvenio, fantasiaConvenio, dataHoraAtual, peso, altura, idade, jejum, diurese, tempoDiurese, gestante, descricaoMaterialInformado, urgente, dataHoraTriagem);
      }
    } else {
      // The used volume is stored as a String of the summed double, which the next merge reads
      // back through `Funcoes.isNumeric` and `limpaDecimal`.
      s[COLUNA_VOLUME] = String.valueOf(volumeUtilizado + novoVolume);
      StringBuilder tmp = new StringBuilder(s[COLUNA_EXAME].toString());
      tmp.append(" ");
      tmp.append(Funcoes.preencheVazio(exame, 5, Funcoes.DIREITA));
      s[COLUNA_EXAME] = tmp.toString();
    }
    return lista;
  }
}
