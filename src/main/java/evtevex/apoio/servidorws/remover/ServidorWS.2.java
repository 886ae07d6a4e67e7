package evtevex.apoio.servidorws.remover;

import evtevex.apoio.servidorws.Conexao;
import evtevex.apoio.servidorws.IServidorWS;
import evtevex.apoio.util.Util;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/* 
 * class com os metodos utilizados para comunicação WEB
 */

public class ServidorWS implements IServidorWS {

    private Conexao conexao = null;
    private Logger logger;

    /**
     * Método que recebe um paciente vindo via xml pela WEB
     */
    private String enviarPaciente(String chave, String versao, String[] parametros) {
        String codigoApoio = "", filial = pegaFilialChave(chave), convenio = pegaConvenioChave(chave),
                codigo = "", nome = "", dataNascimento = "", idade = "", sexo = "";
        String tipoIdade = "", bairro = "", vip = "", grupoSangue = "", fatorRH = "", fatorDU = "", cor = "",
                observacao = "", dadosClinicos = "", peso = "", matriculaConvenio = "", titularConvenio = "";
        String profissao = "", fumante = "", diabetico = "", rg = "", cpf = "", estadoCivil = "";
        String numeroFilhos = "", dataHora = "", dum = "", cidade = "", fax = "";
        String celular = "", fone = "", cep = "", complemento = "", endereco = "";
        String email = "", medicoConselho = "", medicoCrm = "", medicoUf = "";
        String foneContato = "", nomeContato = "", mae = "", pai = "", malaDireta = "";
        String numeroEndereco = "", altura = "", foneComercial = "";
        long codigoOrigemPaciente = -1;
        StringBuilder buf = new StringBuilder();

        logger.log(Level.INFO, "Recebendo paciente para o convenio " + convenio + " na filial " + filial);

        Statement st;
        Statement st1;
        st = conexao.getStatement();
        st1 = conexao.getStatement();

        try {
            //pega valores
            for (String s : parametros) {
                if (StringUtil.getValor(s, "nome").equalsIgnoreCase("codigoApoio")) {
                    codigoApoio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("nome")) {
                    nome = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("sexo")) {
                    sexo = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dataNascimento")) {
                    dataNascimento = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("idade")) {
                    idade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("tipoIdade")) {
                    tipoIdade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("bairro")) {
                    bairro = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("vip")) {
                    vip = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("grupoSangue")) {
                    grupoSangue = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fatorRH")) {
                    fatorRH = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fatorDU")) {
                    fatorDU = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cor")) {
                    cor = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("observacao")) {
                    observacao = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dadosClinicos")) {
                    dadosClinicos = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("peso")) {
                    peso = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("matriculaConvenio")) {
                    matriculaConvenio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("titularConvenio")) {
                    titularConvenio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("profissao")) {
                    profissao = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fumante")) {
                    fumante = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("diabetico")) {
                    diabetico = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("rg")) {
                    rg = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cpf")) {
                    cpf = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("estadoCivil")) {
                    estadoCivil = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("numeroFilhos")) {
                    numeroFilhos = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dataHora")) {
                    dataHora = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dum")) {
                    dum = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cidade")) {
                    cidade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fax")) {
                    fax = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("celular")) {
                    celular = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fone")) {
                    fone = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cep")) {
                    cep = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("complemento")) {
                    complemento = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("endereco")) {
                    endereco = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("numeroendereco")) {
                    numeroEndereco = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("email")) {
                    email = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoConselho")) {
                    medicoConselho = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoCrm")) {
                    medicoCrm = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoUf")) {
                    medicoUf = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("foneContato")) {
                    foneContato = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("nomeContato")) {
                    nomeContato = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("mae")) {
                    mae = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("pai")) {
                    pai = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("malaDireta")) {
                    malaDireta = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("altura")) {
                    altura = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("foneComercial")) {
                    foneComercial = StringUtil.getValor(s, "valor");
                }
            }

            //verifica se já ta cadastrado
            buf.append("select pac_codigo from paciente where fil_codigo = ").append(filial);
            buf.append(" and con_codigo = ").append(convenio);
            buf.append(" and pac_codigoapoiado = ").append(codigoApoio);
            ResultSet rs = null;
            try {
                rs = st.executeQuery(buf.toString());
                if (rs.next()) {
                    codigo = rs.getString("pac_codigo");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
            if (Funcoes.textoVazio(codigo)) {//se não existe o paciente cadastrado
                buf.setLength(0);
                codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(st, "paciente", filial));
                codigo = DBUtil.formatarValorParaIntegracao(filial, String.valueOf(codigoOrigemPaciente), !ParametrosGerais.getTipoIntegracao().equals("N"), 7);

                if(versao.equalsIgnoreCase("1.0")){
                    //insert para a versao 1.0
                    buf.append("insert into paciente (fil_codigo, pac_codigo, con_codigo, pac_nome, pac_sexo, pac_estcivil,");
                    buf.append(" pac_datanasc, pac_idade, pac_anomes, usr_codigo, pac_senhaweb, pac_codigoapoiado, pac_datahora) values (");
                    buf.append(filial).append(",");
                    buf.append(codigo).append(", ");
                    buf.append(convenio).append(", ");
                    buf.append("'").append(nome).append("', ");
                    buf.append("'").append(sexo).append("', ");
                    buf.append("'I', ");
                    buf.append("'").append(dataNascimento).append("', ");
                    buf.append(idade).append(", ");
                    buf.append("'").append(tipoIdade).append("',");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("'").append(Funcoes.gerarSenhaWeb()).append("',");
                    buf.append(codigoApoio).append(",");
                    buf.append("current_timestamp");
                    buf.append(")");
                }else if(versao.equalsIgnoreCase("1.1")){//array dos paciente na versao > 1.0, com novos campos
                    //insert para a versao 1.1
                    buf.append("insert into paciente (fil_codigo, pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
                    buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
                    buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
                    buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
                    buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
                    buf.append("pac_datahora, pac_dum, cid_codigo, pac_fax, pac_celular, ");
                    buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
                    buf.append("pac_endereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
                    buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
                    buf.append("pac_mae, pac_pai, pac_maladireta, pac_codigoapoiado, usr_codigo, pac_senhaweb) values (");
                    buf.append(filial).append(",");
                    buf.append(codigo).append(", ");
                    buf.append(Funcoes.textoVazio(bairro) ? "null" : "'" + bairro + "'").append(", ");
                    buf.append("'").append(nome).append("', ");
                    buf.append("'").append(sexo).append("', ");
                    buf.append(Funcoes.textoVazio(dataNascimento) ? "null" : "'" + dataNascimento + "'").append(", ");
                    buf.append(vip).append(", ");
                    buf.append("'").append(grupoSangue).append("', ");
                    buf.append("'").append(fatorRH).append("', ");
                    buf.append("'").append(fatorDU).append("', ");
                    buf.append("'").append(cor).append("', ");
                    buf.append("'").append(observacao).append("', ");
                    buf.append("'").append(dadosClinicos).append("', ");
                    buf.append(Funcoes.textoVazio(peso) ? "null" : peso).append(", ");
                    buf.append(Funcoes.textoVazio(altura) ? "null" : altura).append(", ");
                    buf.append("'").append(matriculaConvenio).append("', ");
                    buf.append("'").append(titularConvenio).append("', ");
                    buf.append("'").append(profissao).append("', ");
                    buf.append(fumante).append(", ");
                    buf.append(diabetico).append(", ");
                    buf.append("'").append(rg).append("', ");
                    buf.append("'").append(cpf).append("', ");
                    buf.append("'").append(estadoCivil).append("', ");
                    buf.append(Funcoes.textoVazio(numeroFilhos) ? "null" : numeroFilhos).append(", ");
                    buf.append("'").append(dataHora).append("', ");
                    buf.append(Funcoes.textoVazio(dum) ? "null" : "'" + dum + "'").append(", ");
                    buf.append(Funcoes.textoVazio(cidade) ? "null" : cidade).append(", ");
                    buf.append("'").append(fax).append("', ");
                    buf.append("'").append(celular).append("', ");
                    buf.append("'").append(foneComercial).append("', ");
                    buf.append("'").append(fone).append("', ");
                    buf.append("'").append(cep).append("', ");
                    buf.append("'").append(complemento).append("', ");
                    buf.append("'").append(endereco).append("', ");
                    buf.append("'").append(numeroEndereco).append("', ");
                    buf.append("'").append(email).append("', ");
                    buf.append("'").append(tipoIdade).append("', ");
                    buf.append(idade).append(", ");
                    buf.append(convenio).append(", ");
                    buf.append(Funcoes.textoVazio(medicoConselho) ? "null" : "'" + medicoConselho + "'").append(", ");
                    buf.append(Funcoes.textoVazio(medicoCrm) ? "null" : "'" + medicoCrm + "'").append(", ");
                    buf.append(Funcoes.textoVazio(medicoUf) ? "null" : "'" + medicoUf + "'").append(", ");
                    buf.append("'").append(foneContato).append("', ");
                    buf.append("'").append(nomeContato).append("', ");
                    buf.append("'").append(mae).append("', ");
                    buf.append("'").append(pai).append("', ");
                    buf.append(malaDireta).append(", ");
                    buf.append(codigoApoio).append(", ");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("'").append(Funcoes.gerarSenhaWeb()).append("'");
                    buf.append(")");
                }

                st.execute(buf.toString());
                Util.gravaAutoCopiaPaciente(filial, codigo, String.valueOf(codigoOrigemPaciente), true, st);
                Util.exportaWebPaciente(filial, codigo, true, st1);
            } else {
                buf.setLength(0);
                if(versao.equalsIgnoreCase("1.1")){//update para a versao 1.1
                    //array passado na versao > 1.0, com novos campos
                    buf.append("update paciente set ");
                    buf.append("bai_codigo = ").append(Funcoes.textoVazio(bairro) ? "null" : "'" + bairro + "'").append(", ");
                    buf.append("pac_nome = ").append("'").append(nome).append("', ");
                    buf.append("pac_sexo = ").append("'").append(sexo).append("', ");
                    buf.append("pac_datanasc = ").append(Funcoes.textoVazio(dataNascimento) ? "null" : "'" + dataNascimento + "'").append(", ");
                    buf.append("pac_vip = ").append(vip).append(", ");
                    buf.append("pac_grpsangue = ").append("'").append(grupoSangue).append("', ");
                    buf.append("pac_fatorrh = ").append("'").append(fatorRH).append("', ");
                    buf.append("pac_fatordu = ").append("'").append(fatorDU).append("', ");
                    buf.append("pac_cor = ").append("'").append(cor).append("', ");
                    buf.append("pac_observ = ").append("'").append(observacao).append("', ");
                    buf.append("pac_dadoclinico = ").append("'").append(dadosClinicos).append("', ");
                    buf.append("pac_peso = ").append(Funcoes.textoVazio(peso) ? "null" : peso).append(", ");
                    buf.append("pac_altura = ").append(Funcoes.textoVazio(altura) ? "null" : altura).append(", ");
                    buf.append("pac_matricconv = ").append("'").append(matriculaConvenio).append("', ");
                    buf.append("pac_titularconv = ").append("'").append(titularConvenio).append("', ");
                    buf.append("pac_profissao = ").append("'").append(profissao).append("', ");
                    buf.append("pac_fumante = ").append(fumante).append(", ");
                    buf.append("pac_diabetico = ").append(diabetico).append(", ");
                    buf.append("pac_rg = ").append("'").append(rg).append("', ");
                    buf.append("pac_cpf = ").append("'").append(cpf).append("', ");
                    buf.append("pac_estcivil = ").append("'").append(estadoCivil).append("', ");
                    buf.append("pac_numfilho = ").append(Funcoes.textoVazio(numeroFilhos) ? "null" : numeroFilhos).append(", ");
                    buf.append("pac_datahora = ").append("'").append(dataHora).append("', ");
                    buf.append("pac_dum = ").append(Funcoes.textoVazio(dum) ? "null" : "'" + dum + "'").append(", ");
                    buf.append("cid_codigo = ").append(Funcoes.textoVazio(cidade) ? "null" : cidade).append(", ");
                    buf.append("pac_fax = ").append("'").append(fax).append("', ");
                    buf.append("pac_celular = ").append("'").append(celular).append("', ");
                    buf.append("pac_fonecomercial = ").append("'").append(foneComercial).append("', ");
                    buf.append("pac_fone = ").append("'").append(fone).append("', ");
                    buf.append("pac_cep = ").append("'").append(cep).append("', ");
                    buf.append("pac_complemento = ").append("'").append(complemento).append("', ");
                    buf.append("pac_endereco = ").append("'").append(endereco).append("', ");
                    buf.append("pac_numeroendereco = ").append("'").append(numeroEndereco).append("', ");
                    buf.append("pac_email = ").append("'").append(email).append("', ");
                    buf.append("pac_anomes = ").append("'").append(tipoIdade).append("', ");
                    buf.append("pac_idade = ").append(idade).append(", ");
                    buf.append("con_codigo = ").append(convenio).append(", ");
                    buf.append("med_conselho = ").append(Funcoes.textoVazio(medicoConselho) ? "null" : "'" + medicoConselho + "'").append(", ");
                    buf.append("med_crm = ").append(Funcoes.textoVazio(medicoCrm) ? "null" : "'" + medicoCrm + "'").append(", ");
                    buf.append("med_uf = ").append(Funcoes.textoVazio(medicoUf) ? "null" : "'" + medicoUf + "'").append(", ");
                    buf.append("pac_fonecontato = ").append("'").append(foneContato).append("', ");
                    buf.append("pac_nomecontato = ").append("'").append(nomeContato).append("', ");
                    buf.append("pac_mae = ").append("'").append(mae).append("', ");
                    buf.append("pac_pai = ").append("'").append(pai).append("', ");
                    buf.append("pac_maladireta = ").append(malaDireta);
                    buf.append(" where fil_codigo = ").append(filial);
                    buf.append(" and pac_codigo = ").append(codigo);
                }
                st.execute(buf.toString());
                Util.gravaAutoCopiaPaciente(filial, codigo, codigo, false, st);
                Util.exportaWebPaciente(filial, codigo, false, st1);
            }

            logger.log(Level.INFO, codigo);

            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("parametros");

            xml.abrir("parametro");
            xml.escrever("nome", "sucesso");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true");
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "codigoEvtevex");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", codigo);
            xml.fechar("parametro");

            xml.fechar("parametros");
            conexao.arquivaSQL();

            return montaXmlRetorno(versao, "enviarPaciente", xml.getXML());

        } catch (SQLException e) {
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            tmp.append(buf.toString());

            return "<erro>Erro ao receber o paciente \"" + nome + "\"</erro>" +
                    "<messagem>" + tmp.toString() + "</mensagem>";
        } catch (Exception e) {
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }

            return "<erro>Erro ao receber o paciente \"" + nome + "\"</erro>" +
                    "<messagem>" + tmp.toString() + "</mensagem>";
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
        }
    }

}
