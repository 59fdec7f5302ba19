// Stand-in for a play-services API task (a type that TaskRunner's constructor takes).
package gmsinternal;

public final class ApiTask {}
