/*
 * Prints a patient's card from a layout and returns the output as bytes when the caller needs
 * them. The static entry point fills the instance method from global settings. The instance method
 * first loads one patient row into a ModelGridTable, with coded columns turned into descriptions.
 * It then picks the layout code from the patient's insurer, or falls back to the default code, and
 * reads that layout's template and type. Type 'C' goes to the report generator and type 'T' goes
 * to thermal printing. Finally it marks the patient's card as printed and records when and by
 * whom.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.concurrent.Callable;

import org.postgresql.util.PGInterval;

public class ImprimirCarteira {

    /**
     * Prepares sql on the statement's own connection and binds each value to placeholders 1..n in
     * order, all as Types.OTHER rather than a fixed JDBC type. The caller must close the returned
     * PreparedStatement.
     */
    private static PreparedStatement preparar(Statement st, String sql, Object... valores) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            ps.setObject(i + 1, valores[i], Types.OTHER);
        }
        return ps;
    }

    /**
     * Desktop entry point that fills every argument of the instance method from the global
     * connection, default layout code, login and local printer parameters, with isColetaWeb false.
     * The two callbacks wrap Conexao.arquivaSQL and Conexao.anulaSQL, and any exception becomes
     * false instead of propagating.
     */
    public static void imprimir(String filial, String paciente) throws SQLException {
        ImprimirCarteira carteira = new ImprimirCarteira();
        carteira.imprimir(filial, paciente, false, Conexao.getStatement(), ParametrosGerais.getLayCodigo(), Variaveis.login, ParametrosLocais.getParametro("impressoraCarteira"), ParametrosLocais.getParametro("tamanhoNomeImpressoras"), Funcoes.getNomeImpressorasLocais(), ()->{
            try {
                Conexao.arquivaSQL();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, ()->{
            try {
                Conexao.anulaSQL();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
    }

    /**
     * Returns bytes only on some paths: an empty array when st is null; an empty array for web
     * collection when no usable layout exists; PDF bytes for a web 'C' layout; whatever thermal
     * printing returns for 'T'. It returns null when the patient is not found or a desktop 'C'
     * layout prints directly. On a normal return st is closed, so the caller cannot reuse it.
     */
    public byte[] imprimir(String filial, String paciente, boolean isColetaWeb, Statement st, int codigoLayoutPadrao, String login, String impressoraCarteira, String tamanhoImpressora, String[] impressorasLocais, Callable<Boolean> arquivar, Callable<Boolean> anular, int parametrosCasasPrecoExame, RoundingMode arredondamentoPrecoExame) throws SQLException {

        byte[] retorno = null;

        if (st == null) {
            return new byte[0];
        }
        StringBuilder bufferSQL = new StringBuilder("");
        bufferSQL.append("select ");
        bufferSQL.append(" a.pac_codigo as codigoPaciente, a.pac_nome as nomePaciente, a.pac_sexo as sexoPaciente, ");
        bufferSQL.append(" a.pac_responsavel as responsavelPaciente, a.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(a.pac_incapacitado, false) as incapacitadoPaciente,");
        bufferSQL.append(" a.pac_datanasc as dataNascimentoPaciente, a.pac_grpsangue as grupoSanguineoPaciente, ");
        bufferSQL.append(" a.pac_fatorrh as fatorRHPaciente, a.pac_fatordu as fatorDUPaciente, a.pac_cor as corPaciente, ");
        bufferSQL.append(" a.pac_profissao as profissaoPaciente, a.pac_rg as rgPaciente, a.pac_cpf as cpfPaciente, ");
        bufferSQL.append(" a.pac_estcivil as estadoCivilPaciente, a.pac_fone as fonePaciente, a.pac_celular as celularPaciente, ");
        bufferSQL.append(" a.pac_fax as faxPaciente, a.pac_fonecomercial as foneComercialPaciente, a.pac_endereco as enderecoPaciente, a.pac_numeroendereco as numeroEnderecoPaciente, ");
        bufferSQL.append(" a.pac_tipologradouroendereco as tipoLogradouroPaciente, a.pac_complemento as complementoPaciente, a.pac_cep as cepPaciente, a.pac_email as emailPaciente, ");
        bufferSQL.append(" a.pac_fonecontato as foneContatoPaciente, a.pac_nomecontato as contatoPaciente, ");
        bufferSQL.append(" a.pac_whatsapp as whatsAppPaciente, ");
        bufferSQL.append(" cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as descricaoCidadePaciente, ");
        bufferSQL.append(" cidpaciente.cid_uf as estadoCidadePaciente, baipaciente.bai_codigo as codigoBairroPaciente, ");
        bufferSQL.append(" baipaciente.bai_descricao as descricaoBairroPaciente, a.pac_datahora as dataCadastroPaciente,  ");
        bufferSQL.append(" a.pac_senhaweb as senhaWebPaciente, a.pac_nomesocial as nomeSocialPaciente, ");
        bufferSQL.append(" a.con_codigo as codigoConvenio, a.pac_matricconv as matriculaPaciente, ");
        bufferSQL.append(" a.pac_validadecarteira as dataValidadeCarteiraPaciente, a.pac_nomeplano as planoPaciente,  ");
        bufferSQL.append(" a.pac_titularconv as titularPaciente, a.pac_cartaosus as cartaoSusPaciente, a.pac_prontuario as prontuarioPaciente, ");
        bufferSQL.append(" a.med_conselho as conselhoMedico, a.med_crm as crmMedico, a.med_uf as ufMedico, a.med_conselho as conselhoMedico, a.med_crm as crmMedico, a.med_uf as ufMedico,");
        bufferSQL.append(" med.med_nome as nomeMedico, conv.con_fantasia as fantasiaConvenio, conv.con_razao as razaoSocialConvenio, ");
        bufferSQL.append(" age(current_date, a.pac_datanasc) as idadeRequisicaoPaciente ");
        bufferSQL.append(" from paciente a ");
        bufferSQL.append(" left join cidades cidpaciente on a.fil_codigo = cidpaciente.fil_codigo and a.cid_codigo = cidpaciente.cid_codigo ");
        bufferSQL.append(" left join bairro baipaciente on a.fil_codigo = baipaciente.fil_codigo and a.bai_codigo = baipaciente.bai_codigo ");
        bufferSQL.append(" left join convenios conv on a.fil_codigo = conv.fil_codigo and a.con_codigo = conv.con_codigo ");
        bufferSQL.append(" left join medico med on a.fil_codigo = med.fil_codigo and a.med_crm = med.med_crm and a.med_conselho = med.med_conselho and a.med_uf = med.med_uf ");
        bufferSQL.append(" where a.fil_codigo = ?");

        bufferSQL.append(" and a.pac_codigo = ?");

        // The select aliases must cover every name in Impressao.CAMPOS_CARTEIRA, because each one
        // is read back by label below and the ResultSet call throws on an unknown label.
        PreparedStatement psPaciente = preparar(st, bufferSQL.toString(), filial, paciente);
        ResultSet rs = psPaciente.executeQuery();

        ModeloGridTable modeloDados = new ModeloGridTable(Impressao.CAMPOS_CARTEIRA);

        // Only the first row for the branch and patient pair is used. With no row nothing is
        // printed, no flag is updated and the method falls through to close resources and return
        // null.
        if (rs.next()) {
            modeloDados.addLine(new Object[Impressao.CAMPOS_CARTEIRA.length]);
            for (int i = 0; i < Impressao.CAMPOS_CARTEIRA.length; i++) {
                // Null database values become empty strings, so the layout never receives null for
                // these fields. Coded columns are translated through Tipos, and every other column
                // is stored as the driver returns it.
                if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_CARTEIRA[i]))) {
                    modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_CARTEIRA[i].equalsIgnoreCase("tipoLogradouroPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_CARTEIRA[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_CARTEIRA[i].equals("sexoPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_CARTEIRA[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_CARTEIRA[i].equals("fatorDUPaciente")) {
                    modeloDados.setValueAt(rs.getString(Impressao.CAMPOS_CARTEIRA[i]), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_CARTEIRA[i].equals("corPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_CARTEIRA[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_CARTEIRA[i].equalsIgnoreCase("estadoCivilPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_CARTEIRA[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_CARTEIRA[i].equals("idadeRequisicaoPaciente")) {
                    // The age comes from age(current_date, birth date) as a PostgreSQL interval
                    // and is turned into text. The cast relies on the driver returning PGInterval
                    // for that column.
                    modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_CARTEIRA[i]), null), modeloDados.getRowCount() - 1, i);
                } else {
                    modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_CARTEIRA[i]), modeloDados.getRowCount() - 1, i);
                }
            }

            // verifica layout para imprimir a carteira
            String codigoLayout = null;
            bufferSQL.delete(0, bufferSQL.length());
            bufferSQL.append(" select con.lay_codigo from convenios con ");
            bufferSQL.append(" left join paciente pac on con.fil_codigo = pac.fil_codigo and con.con_codigo = pac.con_codigo ");
            bufferSQL.append(" where con.fil_codigo = ?");
            bufferSQL.append(" and pac.pac_codigo = ?");
            // Looks up the card layout configured on the insurer linked to this patient. Because
            // of the filter on pac.pac_codigo, only that insurer's row can match.
            PreparedStatement psConvenio = preparar(st, bufferSQL.toString(), filial, paciente);
            ResultSet rsConvenio = psConvenio.executeQuery();
            if (rsConvenio.next()) {
                // A blank lay_codigo is handled like a missing insurer row: codigoLayout stays
                // null, so the default layout is applied next.
                if (Funcoes.textoVazio(rsConvenio.getString("lay_codigo"))) {
                    codigoLayout = null;
                } else {
                    codigoLayout = rsConvenio.getString("lay_codigo");
                }
            }
            rsConvenio.close();
            psConvenio.close();

            // se não achou o layout no convenio, usa o layout padrão
            if (codigoLayout == null) {
                // Example: an insurer without a layout and codigoLayoutPadrao 4 give codigoLayout
                // "4", which is then bound as the lay_codigo parameter of the layout query.
                codigoLayout = String.valueOf(codigoLayoutPadrao);
            }

            bufferSQL.delete(0, bufferSQL.length());
            bufferSQL.append("select lay_carteira, lay_tipocarteira from layout where fil_codigo = ?");
            bufferSQL.append(" and lay_codigo = ?");

            PreparedStatement psLayout = preparar(st, bufferSQL.toString(), filial, codigoLayout);
            ResultSet rsLayout = psLayout.executeQuery();
            // A layout row whose lay_carteira is empty counts as missing and leads to the else
            // branch, just like an absent row.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_carteira"))) {
                String tipo = rsLayout.getString("lay_tipocarteira");
                if (tipo.equalsIgnoreCase("C")) { // carteira gerada no gerador de relatórios
                    Gerador gerador = new Gerador(parametrosCasasPrecoExame, arredondamentoPrecoExame);
                    // In web collection no printer is set and executar receives isColetaWeb. The
                    // resulting report is rendered to PDF bytes instead of being sent to a
                    // printer.
                    if (!isColetaWeb) {
                        gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraCarteira")));
                    }
                    String layCarteira =  rsLayout.getString("lay_carteira");
                    gerador.executar(layCarteira, modeloDados, null, false, true, isColetaWeb);
                    if(isColetaWeb) {
                        retorno = Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layCarteira);
                    }
                } else if (tipo.equalsIgnoreCase("T")) { // carteira gerada em impressão térmica
                    // The thermal printer name is resolved from the passed parameters. st and the
                    // arquivar and anular callbacks are handed on to the thermal printing call.
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido( impressoraCarteira, tamanhoImpressora, impressorasLocais), isColetaWeb);
                    termica.setDados(modeloDados);
                    retorno = termica.imprimir(rsLayout.getString("lay_carteira"), st, isColetaWeb, arquivar, anular);
                }
                // atualizando o paciente para sinalizar que a carteira não deve ser mais impressa
                bufferSQL.delete(0, bufferSQL.length());
                // This update runs whenever a non-empty layout was found, whatever
                // lay_tipocarteira holds. A type other than 'C' or 'T' therefore still clears the
                // flag and records the date without printing anything.
                bufferSQL.append("update paciente set pac_imprimircarteira = false where fil_codigo = ?");
                bufferSQL.append(" and pac_codigo = ?");
                PreparedStatement psAtualiza = preparar(st, bufferSQL.toString(), filial, paciente);
                psAtualiza.execute();
                psAtualiza.close();
                bufferSQL.delete(0, bufferSQL.length());
                // The timestamp, in month/day/year order, and the login are written into the SQL
                // text, while branch and patient still go through placeholders.
                bufferSQL.append("update paciente set pac_dataimpressaocarteira = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("',");
                bufferSQL.append("usr_codimpressaocarteira = '").append(StringUtil.textoDB(login)).append("' "); // usuário
                bufferSQL.append("where fil_codigo = ?");
                bufferSQL.append(" and pac_codigo = ?");
                PreparedStatement psDataImpressao = preparar(st, bufferSQL.toString(), filial, paciente);
                psDataImpressao.execute();
                psDataImpressao.close();
            } else {
                // Web callers receive an empty array instead of the error dialog that desktop
                // callers see.
                if(isColetaWeb) {
                    return new byte[0];
                }
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            }
            rsLayout.close();
            psLayout.close();
        }

        rs.close();
        psPaciente.close();
        // The caller's statement is closed here too, after the result set and prepared statement
        // that were opened from it.
        st.close();

        return retorno;

    }

}
