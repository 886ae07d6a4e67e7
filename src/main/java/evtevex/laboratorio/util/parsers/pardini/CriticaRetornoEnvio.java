package evtevex.laboratorio.util.parsers.pardini;

/**
 * Bloco "critica" da resposta ao envio de exames. Nenhum dado dele é usado; a classe existe para
 * o mapeamento da resposta, que ignora as propriedades desconhecidas (e lê um array vazio como
 * null).
 */
class CriticaRetornoEnvio {
}
