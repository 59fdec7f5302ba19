// Stand-in for a play-services API manager (a type that TaskRunner's constructor takes).
package gmsinternal;

public final class ApiManager {}
