package evtevex.util;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Static helpers for convenios: the invoice summary report template and the layout lookup.
 */
public class ConvenioUtil {

    /**
     * Returns the invoice summary template as raw XML, built anew on every call. Labels are
     * written unescaped, so a texto containing "<" or "&" must be entered as an entity. Values in
     * nomeCampo and the names inside expressao are field names, so they must match the data
     * supplied to the report.
     */
    public static String getModeloResumoFaturaNova() {
        StringBuilder buf = new StringBuilder();
        // The page is A4 portrait, 21.0 wide by 29.7 high, and the 1.5 side margins leave 18.0 of
        // width. This append opens the bandas list and the first band. Every later append
        // continues the same document, and tags opened in one call are closed in another, so the
        // appends must keep their order.
        buf.append( "<relatorio><alturaPagina>29.7</alturaPagina><larguraPagina>21.0</larguraPagina><margens><esquerda>1.5</esquerda><direita>1.5</direita><superior>0.70555556</superior><inferior>0.84666663</inferior></margens><linhasGuias></linhasGuias><bandas>"
                + "<banda><tipoBanda>0</tipoBanda><nome>Banda1</nome><altura>77.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens>" );
        // primeira linha dados fixos empresa / última linha dados convenio

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo1</nome><retangulo><x>1</x><y>1</y><largura>140.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Resumo de fatura</texto></itemBanda>" );
        // The filial block stacks by y, not by append order: razão social at 9, CNPJ at 19
        // (appended later), endereço at 29, bairro and cidade at 39.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco1</nome><retangulo><x>1</x><y>9</y><largura>353.0</largura><altura>8.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>9</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>razaoSocialFilial</nomeCampo><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco2</nome><retangulo><x>1</x><y>29</y><largura>353.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>enderecoFilial</nomeCampo><mascara></mascara></itemBanda>" );
        // Quotes inside the expression are escaped for Java. The expression joins bairro, three
        // spaces, cidade, "-" and estado with +.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao1</nome><retangulo><x>2</x><y>39</y><largura>352.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>descricaoBairroFilial + \"   \" + descricaoCidadeFilial + \"-\" + estadoCidadeFilial</expressao><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco4</nome><retangulo><x>1</x><y>19</y><largura>353.0</largura><altura>8.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>cnpjFilial</nomeCampo><mascara></mascara></itemBanda>" );

        // The label column at x 375 pairs with the value column at x 447 by equal y: Fatura 1,
        // Início 11, Fim 20, Emissão 30, Vencimento 40. Append order is not vertical order
        // (Vencimento at y 40 is appended before Emissão at y 30), so go by y when moving a row.
        // Values are 60 wide and end at 507.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo2</nome><retangulo><x>375</x><y>1</y><largura>49.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fatura:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco5</nome><retangulo><x>447</x><y>1</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>codigoFatura</nomeCampo><mascara></mascara></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo3</nome><retangulo><x>375</x><y>11</y><largura>38.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Início:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo4</nome><retangulo><x>375</x><y>20</y><largura>37.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fim:</texto></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo5</nome><retangulo><x>375</x><y>40</y><largura>67.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Vencimento:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo6</nome><retangulo><x>375</x><y>30</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Emissão:</texto></itemBanda>" );
        // Date fields use the mask dd/MM/aaaa, the same notation data() uses in the footer. Keep
        // it when adding date fields.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco6</nome><retangulo><x>447</x><y>40</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataVencimentoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco7</nome><retangulo><x>447</x><y>11</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataInicioFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco8</nome><retangulo><x>447</x><y>20</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataFinalFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco9</nome><retangulo><x>447</x><y>30</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataEmissaoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo7</nome><retangulo><x>1</x><y>49</y><largura>53.0</largura><altura>13.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>9</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Convênio:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco10</nome><retangulo><x>55</x><y>49</y><largura>452.0</largura><altura>13.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>9</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>razaoSocialConvenio</nomeCampo><mascara></mascara></itemBanda>" );
        // Forma1 spans x 1 to 508, matching Forma2 in the footer. It ends at y 70 + 6 = 76, inside
        // the band's height of 77.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma1</nome><retangulo><x>1</x><y>70</y><largura>507.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha>"
                + "<corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo8</nome><retangulo><x>7</x><y>64</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Exame</texto></itemBanda>" );
        // The right edge of each header label matches the detail value below it: 279+59 = 338 =
        // 284+54, 339+59 = 398 = 344+54, and 430+59 = 489 = 409+80. Move a label and its value
        // together.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo12</nome><retangulo><x>279</x><y>64</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><texto>Qtde Exames</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo18</nome><retangulo><x>339</x><y>64</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><texto>Total CH</texto></itemBanda>" );
        // This append also closes the header band's itens list. A new header item must go before
        // it, or the </itens> must move.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo19</nome><retangulo><x>430</x><y>64</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><texto>Total</texto></itemBanda></itens>" );

        // This append first closes the header band, then opens the detail band. Its height 7
        // equals item y 1 plus item height 6, so a taller item needs altura raised too.
        buf.append( "</banda><banda><tipoBanda>2</tipoBanda><nome>Banda5</nome><altura>7.0</altura><colunas>0</colunas><entreColunas>0</entreColunas><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco18</nome><retangulo><x>5</x><y>1</y><largura>206.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoExame</nomeCampo><mascara></mascara></itemBanda>" );
        // The numeric mask uses a dot for grouping and a comma for decimals. It is applied to
        // quantities as well, so quantidadeExame prints two decimals.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco23</nome><retangulo><x>284</x><y>1</y><largura>54.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeExame</nomeCampo><mascara>#.##0,00</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco3</nome><retangulo><x>344</x><y>1</y><largura>54.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorTotalExamesCHRequisicao</nomeCampo><mascara>#.##0,00</mascara></itemBanda>" );
        // The line total adds materiais to exames. The Total CH column shows
        // valorTotalExamesCHRequisicao alone, so materials appear only in this column.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao4</nome><retangulo><x>409</x><y>1</y><largura>80.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>valorTotalExamesRequisicao + valorTotalMateriaisRequisicao</expressao><mascara>#.##0,00</mascara></itemBanda>" );
        // Closes the detail band. Items added after this line land in the next band.
        buf.append( "</itens></banda>" );

        // The summary band height 151 is exactly Texto1's y 101 plus its height 50. Growing the
        // message box means growing the band too.
        buf.append( "<banda><tipoBanda>4</tipoBanda><nome>Banda6</nome><altura>151.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens>" );
        // Summary labels sit at x 205, 158 wide. Values sit at x 422, 85 wide, ending at 507. Each
        // label pairs with its value by y in steps of 10: 18, 28, 38, 48, 58, 68, 78, then Total
        // geral at 87 and 88.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo9</nome><retangulo><x>205</x><y>18</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de requisições:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo10</nome><retangulo><x>205</x><y>28</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de exames:</texto></itemBanda>" );
        // Counts carry an empty mask, so they print without the grouping used on amounts.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco24</nome><retangulo><x>422</x><y>18</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeRequisicoesFatura</nomeCampo><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco25</nome><retangulo><x>422</x><y>28</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeExamesFatura</nomeCampo><mascara></mascara></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo11</nome><retangulo><x>205</x><y>38</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total dos exames:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo13</nome><retangulo><x>205</x><y>48</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo14</nome><retangulo><x>205</x><y>68</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Adicional:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo15</nome><retangulo><x>205</x><y>78</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Despesas de cobrança:</texto></itemBanda>" );
        // The bold label starts at y 87 with height 10, while its value starts at 88 with height
        // 9, so both end at 97.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo16</nome><retangulo><x>205</x><y>87</y><largura>158.0</largura><altura>10.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>8</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total geral:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco26</nome><retangulo><x>422</x><y>38</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco29</nome><retangulo><x>422</x><y>68</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorAdicionalFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco30</nome><retangulo><x>422</x><y>78</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorDespesaCobrancaFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo17</nome><retangulo><x>205</x><y>58</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Desconto:</texto></itemBanda>" );
        // Desconto prints the percentage field, not the amount removed.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco28</nome><retangulo><x>422</x><y>58</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>percentualDescontoFatura</nomeCampo><mascara>#.##0,00 %</mascara></itemBanda>" );
        // SubTotal shows totalExamesFatura, the same field as Total dos exames at y 38, so both
        // lines always print the same amount. The discount shows up only in Total geral.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>SubTotal</nome><retangulo><x>422</x><y>48</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>" );
        // Total geral is recomputed from the raw fields, not read from the SubTotal or Desconto
        // items. The discount applies only to totalExamesFatura, and adicional and despesas de
        // cobrança are added after it. The expression divides percentualDescontoFatura by 100, so
        // it expects a whole percentage such as 10, not 0.10. Example: exams 1000, discount 10,
        // adicional 50, despesas 5 gives 1000 - 100 + 50 + 5 = 955, printed as "R$ 955,00". The
        // currency pattern is passed to numero() here, and the item's own mascara stays empty.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>TotalGeral</nome><retangulo><x>422</x><y>88</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>8</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>numero((totalExamesFatura - (totalExamesFatura * percentualDescontoFatura / 100)) + valorAdicionalFatura + valorDespesaCobrancaFatura; \"R$ #.##0,00\")</expressao><mascara></mascara></itemBanda>" );
        // The message box is 302 wide from x 205, so it ends at 507 like the value column above
        // it.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Texto</tipoItem><nome>Texto1</nome><retangulo><x>205</x><y>101</y><largura>302.0</largura><altura>50.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarPalavras>false</quebrarPalavras><nomeCampo>mensagemFatura</nomeCampo></itemBanda>" );
        buf.append( "</itens></banda>" );

        // The footer band height 9 equals item y 3 plus item height 6. The Forma2 rule sits at its
        // top.
        buf.append( "<banda><tipoBanda>5</tipoBanda><nome>Banda3</nome><altura>9.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma2</nome><retangulo><x>1</x><y>1</y><largura>507.0</largura><altura>2.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha>"
                + "<corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura></itemBanda>" );
        // Function arguments in expressions are separated by semicolons, as in numero() and
        // data(), not by commas.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao2</nome><retangulo><x>373</x><y>3</y><largura>136.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>\"Página: \" + zero(paginaCorrente; 3) + \"/\" + zero(quantidadePaginas; 3)</expressao><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao3</nome><retangulo><x>1</x><y>3</y><largura>136.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>data(dataHoraCorrente; \"dd/MM/aaaa hh:mm\")</expressao><mascara></mascara></itemBanda>" );
        // Closes the last band, the bandas list and the root element. Nothing may be appended
        // after this.
        buf.append( "</itens></banda></bandas></relatorio>" );
        return buf.toString();
    }

    /**
     * Looks up lay_codigo of one convenio within one filial, and returns -1 when no row matches or
     * the column is empty. The statement st is used only to reach its connection: st is neither
     * executed nor closed here, and the connection stays open for the caller. A null filial or
     * convenio binds SQL NULL, which matches no row under "=", so the result is -1.
     */
    public static int getCodigoLayout(String filial, String convenio, Statement st) throws SQLException {
        int codigoLayout = -1;
        StringBuilder sql = new StringBuilder();
        sql.append( "select lay_codigo from convenios where fil_codigo = ?" );
        sql.append( " and con_codigo = ?" );
        // Bind parameters keep filial and convenio out of the SQL text. Both are bound as strings,
        // whatever the column type.
        PreparedStatement ps = st.getConnection().prepareStatement( sql.toString() );
        try {
            ps.setString( 1, filial );
            ps.setString( 2, convenio );
            ResultSet rs = ps.executeQuery();
            // Only the first row is read. The query has no order by, so if the pair matches
            // several rows, which lay_codigo wins is not fixed.
            if( rs.next() ) {
                // The null check comes first because getInt returns 0 for SQL NULL. Without the
                // check, an empty lay_codigo would come back as layout 0 instead of -1. A NULL
                // column and a missing row both give -1, so callers cannot tell them apart.
                codigoLayout = DBUtil.campoNull( rs.getString( "lay_codigo" ) ) ? -1 : rs.getInt( "lay_codigo" );
            }
            rs.close();
        } finally {
            // The statement is closed in finally so it is released even when the query throws.
            // Under JDBC, closing it also closes any result set still open on it.
            ps.close();
        }
        return codigoLayout;
    }
}
